/*
 * Background thread that logs a StaysInScreen event whenever the screen id of MainCanvas.instance
 * stays the same for a whole 10-second window. It checks every 500 ms until the canvas requests a
 * stop.
 */
package unnamed;

import java.util.Hashtable;

final class ScreenWatcher extends Thread {
    private final MainCanvas app;

    ScreenWatcher(final MainCanvas app) {
        this.app = app;
    }

    public final void run() {
        boolean stayed = false;
        short lastScreen = -1;
        final Hashtable params = new Hashtable();
        while (!MainCanvas.isStopRequested(app)) {
            try {
                int totalTime = 0;
                // stays true while the current screen does not change for the whole interval
                stayed = true;
                while (totalTime < 10000) {
                    if (MainCanvas.isStopRequested(app)) return;
                    Thread.sleep(500L);
                    totalTime += 500;
                    // A change ends the window early and records the new id, so the next window
                    // times that screen from the start.
                    if (MainCanvas.instance.screenId != lastScreen) {
                        stayed = false;
                        lastScreen = MainCanvas.instance.screenId;
                        break;
                    }
                }
                // Only ids 2 to 9 are reported, id 2 mapping to desktopPages[0]; the one params
                // table is reused, its Screen key overwritten each time.
                if (stayed && lastScreen >= 2 && lastScreen <= 9) {
                    params.put("Screen", StringTables.desktopPages[lastScreen - 2]);
                    Analytics.logEvent("StaysInScreen", params);
                }
            } catch (Exception e) {
            }
        }
    }
}
