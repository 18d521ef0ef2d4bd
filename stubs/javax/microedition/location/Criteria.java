// Stand-in for JSR-179 (Location API) javax.microedition.location.Criteria: the GPS device is not
// in the MicroEmulator jar. Holds what the app asks of a provider; the stand-in provider meets it.
package javax.microedition.location;

public class Criteria {

    private int horizontalAccuracy;
    private boolean speedAndCourseRequired;

    public void setHorizontalAccuracy(int accuracy) {
        this.horizontalAccuracy = accuracy;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        this.speedAndCourseRequired = required;
    }
}
