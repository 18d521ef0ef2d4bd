// Stand-in for JSR-179 (Location API) javax.microedition.location.LocationProvider: the GPS device
// is not in the MicroEmulator jar. The fix comes from the system property nulaz.gps ("lat,lon" in
// degrees), read at each fix, and is handed to the listener at the interval asked for by a daemon
// thread. With no such property there is no provider: getInstance throws LocationException.
// The phone has one GPS: getInstance hands out one provider, whose listener a new
// setLocationListener replaces.
package javax.microedition.location;

public class LocationProvider {

    public static final String PROPERTY = "nulaz.gps";

    private static LocationProvider instance;

    private volatile Thread updater;

    private LocationProvider() {
    }

    /**
     * Criteria are ignored; JSR-179 returns null when no provider meets them.
     */
    public static synchronized LocationProvider getInstance(Criteria criteria) throws LocationException {
        readFix();
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    private static Location readFix() throws LocationException {
        String value = System.getProperty(PROPERTY);
        int comma = value == null ? -1 : value.indexOf(',');
        if (comma < 0) {
            throw new LocationException("no location provider: set " + PROPERTY + "=lat,lon");
        }
        try {
            return new Location(new QualifiedCoordinates(Double.parseDouble(value.substring(0, comma).trim()),
                    Double.parseDouble(value.substring(comma + 1).trim()), Float.NaN));
        } catch (NumberFormatException e) {
            throw new LocationException("bad " + PROPERTY + ": " + value);
        }
    }

    /**
     * The timeout is ignored; JSR-179 rejects 0 and values below -1.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        return readFix();
    }

    // An interval of -1 asks for the provider's default (1 s), 0 for no updates.
    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout,
            int maxAge) {
        updater = null;
        if (listener == null || interval == 0) {
            return;
        }
        final long period = interval < 0 ? 1000L : interval * 1000L;
        updater = new Thread("nulaz.gps") {
            public void run() {
                while (updater == this) {
                    try {
                        listener.locationUpdated(LocationProvider.this, readFix());
                    } catch (LocationException e) {
                        // No fix now (the property was cleared): try again at the next interval.
                    }
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        updater.setDaemon(true);
        updater.start();
    }

    // getLocation answers at once, so there is no pending request to cancel.
    public void reset() {
    }
}
