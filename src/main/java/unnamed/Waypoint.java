/*
 * Holds a person's profile details on top of MapObject and saves and restores them, plus an
 * optional avatar image, through the MapObject stream format. writeTo appends this class's fields
 * after the superclass data. The stream constructor reads them back in the same order and decodes
 * a stored avatar into icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Image;

public final class Waypoint extends MapObject {
   public int gender = 0;
   public Date birthDate;
   public String country;
   public int sortOrder = 0;
   public String aboutMe = " ";
   public String job = " ";
   public String school = " ";
   public int onlineStatus = 1;
   public String films = " ";
   public String music = " ";
   public String passions = " ";
   public String sports = " ";
   public String hobbies = " ";
   public String goingOut = " ";
   public int privacy = 0;
   public int level2Index = 1;
   public boolean online = false;
   public short relation = 0;
   public boolean facebookLinked = false;
   public boolean twitterLinked = false;
   public boolean hyvesLinked = false;
   public boolean loggedIn = false;
   public boolean configured = false;
   public String defaultDescription;
   public String defaultStatus;

   public Waypoint(String name) {
      // The name is passed to the superclass and then replaced by an empty string. The position is
      // a fixed default, and the birth date is the current time.
      super((Integer)null, name, 52.37287D, 4.89355D, 0);
      this.online = true;
      this.name = "";
      this.birthDate = new Date();
      this.country = "";
   }

   public Waypoint(Integer id, String name, int type) {
      super(id, name, type);
   }

   protected Waypoint(DataInputStream stream) {
      super(stream);

      try {
         this.gender = stream.readInt();
         this.birthDate = AppUtil.createDate(stream.readInt(), stream.readInt(), stream.readInt());
         this.hasAvatar = stream.readBoolean();
         this.avatarStored = stream.readBoolean();
         // The field order must match writeTo exactly: gender, day, month and year, two flags,
         // then a timestamp and image only when both flags are set.
         if(this.avatarStored && this.hasAvatar) {
            this.iconTime = stream.readLong();
            int imageSize;
            if((imageSize = stream.readInt()) > 0) {
               this.avatarData = new byte[imageSize];
               stream.read(this.avatarData, 0, imageSize);
               // The waypoint is queued before image decoding, so a decode failure still leaves it
               // in cachedAvatars.
               AppStore.cachedAvatars.addElement(this);
               this.icon = Image.createImage(this.avatarData, 0, imageSize);
            }
         }

      } catch (Throwable thrown) {
         // Any exception, including IOException and image decoding errors, leaves the constructor
         // with its own type, although no throws clause is declared.
         throw sneakyThrow(thrown);
      }
   }

   protected final void writeTo(DataOutputStream stream) throws IOException {
      super.writeTo(stream);
      stream.writeInt(this.gender);
      stream.writeInt(AppUtil.dayOfMonth(this.birthDate));
      stream.writeInt(AppUtil.monthOfYear(this.birthDate));
      stream.writeInt(AppUtil.yearOf(this.birthDate));
      stream.writeBoolean(this.hasAvatar);
      stream.writeBoolean(this.avatarStored);
      // Without both flags nothing more is written, matching the reader, which then expects no
      // timestamp or image.
      if(!this.avatarStored || !this.hasAvatar) {
         return;
      }

      stream.writeLong(this.iconTime);
      if(this.avatarData == null) {
         // A missing image is written as length 0, which the reader skips without creating an
         // image.
         stream.writeInt(0);
      } else {
         stream.writeInt(this.avatarData.length);
         stream.write(this.avatarData);
      }

   }

   // rethrows checked exceptions from the stream without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T)thrown;
   }
}
