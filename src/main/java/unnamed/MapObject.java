/*
 * Holds one map entry (position, text, state flags and display caches) and stores it as a
 * RecordStore record. save writes the type first and then the common fields through writeTo. load
 * reads that type back and picks Waypoint for 0 to 2 or ItemData for 3 to 4. It hands the rest of
 * the stream to that class's constructor, then sets recordId and type itself. equals and hashCode
 * count two entries as the same when id and type match.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MapObject {
	public Integer id;
	public String name; 
	public String description; 
	public double longitude; 
	public double latitude; 
	public double bearing = -1;
	public double distance = -1;
	public int screenX = 0;
	public int screenY = 0;
	public long timestamp = 0; 
	public int type;  
	public boolean flagged = false;
	public short action; 
	public int picCount = 0;
	
	public int[] pics = new int[0];
	public int extra = 0;
	public int index = 0;
	public boolean enabled = true;
	public boolean dirty = false; 
	public String note = "";
	public int recordId = -1;
	
	public boolean hidden = false;
	public boolean hasAvatar = false;
	public boolean pending = false;
	public Image icon = null;
	public byte[] avatarData;
	public boolean avatarStored = false;
	public long iconTime = 0;
	public long avatarTime = 0;
	public static int iconWidth = 50; 
	public static int iconHeight = 50; 
	public boolean active = false; 
	public boolean seen = false;
	public boolean present = false;
	public int rating = 0;
	public int ratingCount = 0;
	public boolean hasPosition = false;
	
	/**
	 * Entries built this way have type -1, which load rejects and isBasicType and isExtendedType
	 * both answer false for.
	 */
	public MapObject() {
		type = -1;
	}
	
	public MapObject(Integer id, String name, double latitude, double longitude, int type) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
	}
	
	public MapObject(Integer id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	/**
	 * Reads the fields in the order writeTo writes them after its leading type int, which load has
	 * already consumed. Any failure, including IOException at end of data, is rethrown unchanged
	 * through rethrow.
	 */
	protected MapObject(DataInputStream in) {
		try {
			id = new Integer(in.readInt());
			name = in.readUTF();
			description = in.readUTF();
			latitude = in.readDouble();
			longitude = in.readDouble();
			timestamp = in.readLong();
			extra = in.readInt(); 
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Returns null when the record cannot be read, its type is unknown or the subclass constructor
	 * throws, since every Exception is caught and turned into null.
	 */
	public static MapObject load(RecordStore store, int recordId) {
		MapObject res = null;
		try {
			byte[] data = store.getRecord(recordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bais);
			int type = in.readInt();
			switch (type) {
				case 0:
				case 1: 
				case 2:
					res = new Waypoint(in); 
					break;
				case 3: 
				case 4:
					res = new ItemData(in);
					break;
				default:
					throw new IllegalStateException("Stored type is not recognized: " + type);
			}
			res.recordId = recordId;
			res.type = type;
			in.close();
			bais.close();
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * On failure the exception is swallowed and recordId keeps its old value. Otherwise recordId
	 * becomes what AppStore.writeRecord returns, and the next save passes it back in.
	 */
	public void save(RecordStore store) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeTo(out);
			out.flush();
			out.close(); 
			baos.close();
			recordId = AppStore.writeRecord(store, baos.toByteArray(), baos.size(), recordId);
		} catch (Exception e) {
		}
	}

	/**
	 * This layout must match the stream constructor and load: type, id, name, description,
	 * latitude, longitude, timestamp, extra. id, name and description must be non-null, or these
	 * writes throw.
	 */
	protected void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeInt(id.intValue());
		out.writeUTF(name);
		out.writeUTF(description);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeLong(timestamp);
		out.writeInt(extra);
	}

	public static final boolean isExtendedType(int type) {
		return type == 3 || type == 4;
	}

	public static final boolean isMemberFilter(int type) {
		return type == 1 || type == 2 || type == 100;
	}

	public static final boolean isBasicType(int type) {
		return type == 1 || type == 2 || type == 0;
	}
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof MapObject) {
			MapObject other = (MapObject)o;
			return id.equals(other.id) && type == other.type;
		}
		return false;
	}
	
	public int hashCode() {
		// Because + binds before <<, this is (id hash + type) << 16; e.g. id 5 and type 1 give 6
		// << 16 = 393216.
		return id.hashCode() + type << 16; 
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable is thrown as it is and no
		// RuntimeException is ever returned; callers write throw rethrow(e) only so the compiler
		// sees the path end.
		throw (T) thrown;
	}
}
