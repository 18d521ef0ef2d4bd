// Stand-in for JSR-179 (Location API) javax.microedition.location.LocationListener: the GPS device
// is not in the MicroEmulator jar.
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
