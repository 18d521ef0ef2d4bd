// Stand-in for JSR-179 (Location API) javax.microedition.location.LocationException: the GPS device
// is not in the MicroEmulator jar. Thrown when no location provider or no fix is available.
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException() {
    }

    public LocationException(String message) {
        super(message);
    }
}
