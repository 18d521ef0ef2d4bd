/*
 * Holds one map tile: its grid position and zoom, its span in degrees, its west and north edges,
 * its image or raw bytes, and loaded and visible flags. The four constructors each set a different
 * subset of fields and leave the rest at -1, null, false or true. coordKey builds a string key
 * from x, y and z.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Map tile with grid coordinates, its span in degrees and its west and north edges; -1 marks a
 * value that has not been set.
 */
public final class Tile {
    public int x = -1;

    public int y = -1;

    public int z = -1;

    public double lonSpan = -1.0;

    public double latSpan = -1.0;

    public double west = -1.0;

    public double north = -1.0;

    public Image image = null;

    public byte[] data = null;

    public boolean loaded = false;

    /**
     * Starts true for every tile, whichever constructor is used.
     */
    public boolean visible = true;

    public Tile(Image image, int x, int y, int z,
            double lonSpan, double latSpan, double west,
            double north) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.lonSpan = lonSpan;
        this.latSpan = latSpan;
        this.west = west;
        this.north = north;
        this.image = image;
    }

    public Tile(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Tile(Image image) {
        this.image = image;
    }

    public Tile() {
    }

    /**
     * For x 3, y 5, z 12 the key is "x3y5z12". The letters between the numbers keep different
     * triples apart, and an unset tile gives "x-1y-1z-1".
     */
    public final String coordKey() {
        return new StringBuffer().append("x").append(this.x).append("y")
                .append(this.y).append("z").append(this.z).toString();
    }

    @Override
    public final String toString() {
        // Same fields as coordKey, but in a readable form meant for display and not as a key.
        return new StringBuffer().append("Tile: x:").append(this.x).append("y:")
                .append(this.y).append("z:").append(this.z).toString();
    }
}
