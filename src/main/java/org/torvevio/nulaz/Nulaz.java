package org.torvevio.nulaz;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Analytics;
import unnamed.MainCanvas;
import unnamed.AppStore;
import unnamed.LayoutConstants;
import unnamed.LayoutProfile;
import unnamed.StringTables;

/**
 * Main MIDlet class for Nulaz application
 */
public class Nulaz extends MIDlet {
    
    private MainCanvas app = null;
    public Display display;
    private boolean firstStart = true;
    
    public Nulaz() {
        // Initialize analytics
        Analytics.init(StringTables.timeoutMs);
    }
    
    /**
     * Called when MIDlet is started or resumed
     */
    protected void startApp() {
        // Start analytics session
        Analytics.start(this, "ANALYTICS_API_KEY");
        
        // Initialize layout
        // A resume keeps the profile that MainCanvas.sizeChanged chose for the screen, which
        // does not change size while paused.
        if (firstStart) {
            LayoutProfile.layoutMode = 1;
            LayoutConstants.init();
        }
        
        // Check for JSR 179 location API
        String locationApi = System.getProperty("microedition.location.version");
        // The location API property is non-null only when the optional location API is present;
        // both flags stay at their stored values otherwise.
        if (locationApi != null) {
            AppStore.locationApiPresent = true;
            AppStore.gpsEnabled = true;
        }
        
        // The first start builds the controller and returns before the paused flag is cleared;
        // later starts only resume what pauseApp stopped.
        if (firstStart) {
            display = Display.getDisplay(this);
            app = new MainCanvas(this, display);
            firstStart = false;
            return;
        } else {
            display = Display.getDisplay(this);
            // Resuming runs only after a pause, so a start without an intervening pauseApp does
            // not restart the poll task, scheduler or tracker twice.
            if (app.paused) {
                try {
                    app.resume();
                    if (app.pollTask != null) {
                        app.pollTask.start();
                    }
                    if (app.map != null) {
                        app.map.resume();
                    }
                    if (AppStore.locationApiPresent && app.locationTracker != null) {
                        app.locationTracker.restart(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        app.paused = false;
    }
    
    /**
     * Set application status
     * @param startAnew true if the next start should create the application anew
     */
    public void setApplicationStatus(boolean startAnew) {
        // Passing true makes the next startApp build a new MainCanvas instead of resuming the old
        // one.
        firstStart = startAnew;
    }
    
    /**
     * Called when MIDlet is paused
     */
    public void pauseApp() {
        Analytics.pause();
        
        // Guarded by the paused flag so a repeated pause does not stop the tracker, poll task and
        // scheduler (the map) twice.
        if (!app.paused) {
            if (AppStore.locationApiPresent && app.locationTracker != null) {
                app.locationTracker.stop();
            }
            if (app.pollTask != null) {
                app.pollTask.stop(false);
            }
            if (app.map != null) {
                app.map.pause();
            }
            app.pause();
        }
        
        app.paused = true;
    }
    
    /**
     * Called when MIDlet is destroyed
     * @param unconditional true for unconditional destruction
     */
    public void destroyApp(boolean unconditional) {
        cleanUp();
    }
    
    /**
     * Clean up application resources
     */
    public void cleanUp() {
        // The null check covers destroy before the first start; afterwards app is null, so
        // pauseApp or a non-first startApp would throw.
        if (app != null) {
            app.pause();
            app = null;
        }
        display = null;
    }
    
    /**
     * Exit application
     */
    public void exit() {
        // End analytics session
        Analytics.end();
        
        // Resources are released before notifyDestroyed, since after that call the MIDlet gets no
        // further lifecycle callbacks.
        cleanUp();
        notifyDestroyed();
    }
}
