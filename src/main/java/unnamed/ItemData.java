package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemData extends MapObject {

    public String street;
    public String postcode;
    public String city;
    public String country;
    public int category;
    public int feedCount;
    public Integer[] feedIds;
    public boolean randomIcon = false;

    public ItemData(Integer id, String friendlyName, double aLatitude, double aLongitude, int lev) {
        super(id, friendlyName, aLatitude, aLongitude, 3);
        category = 0;
        feedCount = 0;

        feedIds = new Integer[0];
    }

    public ItemData(Integer id, String friendlyName, int type) {
        super(id, friendlyName, type);
        category = 0;
        feedCount = 0;

        feedIds = new Integer[0];
    }

    /**
     * Reads fields in the same order writeTo writes them: category, dirty, flagged after the
     * MapObject data.
     */
    protected ItemData(DataInputStream input) throws IOException {
        super(input);
        // Feed ids are not stored in the stream, so a loaded item always starts with none.
        feedIds = new Integer[0];

        category = input.readInt();
        dirty = input.readBoolean();
        flagged = input.readBoolean();
    }

    /**
     * Field order must match the stream constructor or loaded items will be misread.
     */
    protected final void writeTo(DataOutputStream output) throws IOException {
        super.writeTo(output);
        output.writeInt(category);
        output.writeBoolean(dirty);
        output.writeBoolean(flagged);
    }
}
