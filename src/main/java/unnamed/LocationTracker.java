/*
 * Turns JSR-179 location updates into AppStore GPS state. restart builds the criteria and
 * registers this object as listener at the interval AppStore gives. Each update, and each
 * requestFix call, starts a worker thread that runs run. run either blocks on a one-shot
 * getLocation, when a fix was requested, or uses the location handed to the listener. It then
 * fills the shared MapRegion from coordinates, speed, altitude and NMEA data and publishes it
 * through AppStore.applyFix. The busy flag makes the listener drop updates while a worker runs,
 * and stopped makes a worker return early once stop has run.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationTracker implements Runnable, LocationListener {
    private MainCanvas controller;
    /**
     * Reused across updates, so coordinates and NMEA data build up in one object; restart replaces
     * it and stop sets it to null.
     */
    private MapRegion fix = new MapRegion();
    private LocationProvider provider;
    private Criteria criteria = null;
    private Location lastLocation = null;
    /**
     * Set before each worker starts and cleared as run finishes; while it is true, listener
     * updates are dropped, not queued.
     */
    private boolean busy = false;
    private Thread worker;
    /**
     * -1 while no listener is registered; refreshInterval compares the configured interval against
     * it.
     */
    private int currentInterval = -1;
    /**
     * True until the first valid location after a start or after an invalid one, so the fix-found
     * status shows once per recovery.
     */
    private boolean firstFix = true;
    private boolean stopped = false;
    /**
     * Tells run to fetch a location itself instead of using lastLocation.
     */
    private boolean requestPending = false;
    
    public LocationTracker(MainCanvas controller) {
        this(controller, false);
    }
    
    public LocationTracker(MainCanvas controller, boolean forceRestart) {
        this.controller = controller;
        this.restart(forceRestart);
    }
    
    public final void restart(boolean forceRestart) {
        // After stop (the app paused), fixes count again and fill a new fix.
        this.stopped = false;
        this.fix = new MapRegion();
        this.createCriteria();
        
        // Must come before getGpsInterval below, which then reads the forced index 5.
        if (forceRestart) {
            AppStore.gpsIntervalIndex = 5;
        }
        
        this.startProvider(AppStore.getGpsInterval());
        AppStore.gpsEnabled = true;
    }
    
    private void createCriteria() {
        this.criteria = new Criteria();
        // Accuracy is in metres; requiring speed and course rules out providers that cannot report
        // them.
        this.criteria.setHorizontalAccuracy(500);
        this.criteria.setSpeedAndCourseRequired(true);
    }
    
    private void startProvider(int intervalSeconds) {
        try {
            this.provider = LocationProvider.getInstance(this.criteria);
            // -1 for timeout and maximum age asks the provider for its defaults. The interval is
            // recorded only after registration succeeds, so a failure leaves refreshInterval free
            // to try again.
            this.provider.setLocationListener(this, intervalSeconds, -1, -1);
            this.currentInterval = intervalSeconds;
        } catch (LocationException e) {
            this.controller.showAlert(Resources.providerError, Resources.errorTitle);
            this.controller.stopLocationTracker();
        } catch (SecurityException e) {
            this.controller.showAlert(Resources.permissionError, Resources.errorTitle);
            this.controller.stopLocationTracker();
        }
    }
    
    public final void stop() {
        this.stopped = true;
        
        if (this.provider != null) {
            // Detaching the listener stops new updates; reset then aborts a getLocation still
            // blocking in a worker, which ends in run's generic catch.
            this.provider.setLocationListener(null, -1, -1, -1);
            this.currentInterval = -1;
            this.provider.reset();
        }
        
        this.worker = null;
        this.busy = false;
        this.provider = null;
        this.criteria = null;
        // Clears the shared GPS values so that the last fix is no longer reported as current.
        AppStore.fixSpeed = 0.0F;
        AppStore.satelliteCount = 0;
        AppStore.gpsFix = false;
        AppStore.restorePosition();
        AppStore.lastFixPosition = null;
        this.fix = null;
    }
    
    // Re-registers the listener when the configured interval has changed
    public final void refreshInterval() {
        if (this.currentInterval != AppStore.getGpsInterval()) {
            this.startProvider(AppStore.getGpsInterval());
        }
    }
    
    public final void requestFix() {
        // Aborts a one-shot request still blocked in getLocation, so the new worker does not wait
        // behind it.
        if (this.busy) {
            this.provider.reset();
        }
        
        this.requestPending = true;
        // set before the worker starts, so an update that comes first starts no second worker
        this.busy = true;
        this.worker = new Thread(this);
        this.worker.start();
    }
    
    public final void locationUpdated(LocationProvider provider, Location location) {
        // An update that arrives while a worker runs is discarded, not stored.
        if (!this.busy) {
            this.busy = true;
            this.lastLocation = location;
            this.worker = new Thread(this);
            this.worker.start();
        }
    }
    
    public final void providerStateChanged(LocationProvider provider, int newState) {}
    
    public final void run() {
        this.busy = true;
        
        if (this.requestPending) {
            this.requestPending = false;
            
            try {
                // After stop the provider is null, so a requested fix creates a provider without a
                // listener and takes a single reading.
                if (this.provider == null) {
                    try {
                        this.createCriteria();
                        this.provider = LocationProvider.getInstance(this.criteria);
                        AppStore.gpsEnabled = true;
                    } catch (LocationException e) {
                        this.controller.showAlert(Resources.providerError, Resources.errorTitle);
                        this.controller.stopLocationTracker();
                        return;
                    }
                }
                
                // Blocks for up to 60 seconds.
                this.lastLocation = this.provider.getLocation(60);
            } catch (LocationException e) {
                // Only a user who is not idle is asked. On yes the tracker is stopped and, if
                // nothing else has replaced it, a new one is started.
                if (!AppStore.userIdle) {
                    boolean shouldRetry = this.controller.askYesNo(Resources.permissionMessage, Resources.permissionTitle);
                    this.controller.stopLocationTracker();
                    if (shouldRetry) {
                        AppStore.gpsEnabled = true;
                        if (this.controller.locationTracker == null) {
                            try {
                                this.controller.locationTracker = new LocationTracker(this.controller, false);
                            } catch (Exception ex) {}
                        }
                    }
                }
                this.busy = false;
                return;
            } catch (SecurityException e) {
                this.controller.showAlert(Resources.permissionError, Resources.errorTitle);
                this.controller.stopLocationTracker();
                return;
            } catch (Exception e) {
                this.busy = false;
                return;
            }
        }
        
        // stop may have run while getLocation was blocking.
        if (this.stopped) {
            this.busy = false;
            return;
        }
        
        boolean fixFound = false;
        
        if (this.lastLocation != null) {
            if (this.lastLocation.isValid()) {
                // With the custom interval chosen and the user idle, each valid fix doubles that
                // interval up to 900, e.g. 300 → 600 → 900 → 900.
                if (AppStore.userIdle && AppStore.gpsIntervalIndex == 0) {
                    int currentLimit = AppStore.getCustomGpsInterval();
                    AppStore.setCustomGpsInterval(Math.min(currentLimit << 1, 900));
                }
                
                if (this.firstFix) {
                    this.controller.setStatus(Resources.fixFoundMessage, true, false);
                }
                
                this.firstFix = false;
                
                // Coordinates can be null even for a valid location; then fixFound stays false and
                // the fix is published as lost.
                Coordinates coords = this.lastLocation.getQualifiedCoordinates();
                if (coords != null) {
                    float speed;
                    this.fix.latitude = coords.getLatitude();
                    this.fix.longitude = coords.getLongitude();
                    
                    // JSR-179 reports an unknown speed or altitude as NaN, so the previous values
                    // in the fix are kept.
                    if (!Float.isNaN(speed = this.lastLocation.getSpeed())) {
                        this.fix.speed = speed;
                        this.fix.speedUnit = 1;
                    }
                    
                    float altitude;
                    if (!Float.isNaN(altitude = coords.getAltitude())) {
                        this.fix.altitude = altitude;
                        this.fix.altitudeDatum = 0;
                    }
                    
                    this.lastLocation.getTimestamp();
                    String nmea;
                    // Raw NMEA sentences from the provider are parsed into the same fix.
                    if ((nmea = this.lastLocation.getExtraInfo("application/X-jsr179-location-nmea")) != null) {
                        NmeaParser.parseSentence(nmea, this.fix);
                    }
                    
                    if (!AppStore.noCellInfo) {
                        CellInfo.loadCellInfo();
                    }
                    
                    fixFound = true;
                }
            } else {
                // An invalid location re-arms the fix-found message, and shows no-fix only when no
                // other status is on screen.
                this.firstFix = true;
                if (AppStore.statusMessage.length() == 0) {
                    this.controller.setStatus(Resources.noFixMessage, true, false);
                }
                
                String nmea;
                if ((nmea = this.lastLocation.getExtraInfo("application/X-jsr179-location-nmea")) != null) {
                    NmeaParser.parseSentence(nmea, this.fix);
                }
            }
            
            // Checked again because stop, which sets fix to null, may have run while this update
            // was processed.
            if (this.stopped) {
                this.busy = false;
                return;
            }
            
            try {
                // Only a found fix redraws the screens; a lost one still updates AppStore, with
                // gpsFix false.
                if (fixFound) {
                    AppStore.gpsFix = true;
                    AppStore.applyFix(this.fix);
                    this.controller.refreshScreens();
                } else {
                    AppStore.gpsFix = false;
                    AppStore.applyFix(this.fix);
                }
            } catch (Exception e) {
                this.busy = false;
                return;
            }
            
            if (this.stopped) {
                this.busy = false;
                return;
            }
        }
        
        this.busy = false;
    }
}
