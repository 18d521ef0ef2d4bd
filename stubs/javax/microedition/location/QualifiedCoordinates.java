// Stand-in for JSR-179 (Location API) javax.microedition.location.QualifiedCoordinates: the GPS
// device is not in the MicroEmulator jar. The accuracy figures are not read by the app.
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    /**
     * JSR-179 also takes accuracies.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
