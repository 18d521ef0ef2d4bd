// Stand-in for JSR-179 (Location API) javax.microedition.location.Location: the GPS device is not
// in the MicroEmulator jar. One fix: coordinates and the time it was taken; speed unknown, no NMEA.
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;
    private final long timestamp = System.currentTimeMillis();

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return Float.NaN;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtraInfo(String mimeType) {
        return null;
    }
}
