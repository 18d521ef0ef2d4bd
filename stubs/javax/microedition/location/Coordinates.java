// Stand-in for JSR-179 (Location API) javax.microedition.location.Coordinates: the GPS device is
// not in the MicroEmulator jar. A point in degrees; the altitude is NaN when unknown.
package javax.microedition.location;

public class Coordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    /**
     * Takes out-of-range degrees; JSR-179 throws.
     */
    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
