package unnamed;

import java.util.Hashtable;

final class ScreenWatcher extends Thread {
    private final AppMidlet app;

    ScreenWatcher(final AppMidlet app) {
        this.app = app;
    }

    public final void run() {
        boolean changed = false;
        short lastScreen = -1;
        final Hashtable params = new Hashtable();
        while (!AppMidlet.isShutdown(app)) {
            try {
                int totalTime = 0;
                // stays true while the current screen does not change for the whole interval
                changed = true;
                while (totalTime < 10000) {
                    if (AppMidlet.isShutdown(app)) return;
                    Thread.sleep(500L);
                    totalTime += 500;
                    if (AppMidlet.instance.currentScreen != lastScreen) {
                        changed = false;
                        lastScreen = AppMidlet.instance.currentScreen;
                        break;
                    }
                }
                if (changed && lastScreen >= 2 && lastScreen <= 9) {
                    params.put("Screen", StringTables.desktopPages[lastScreen - 2]);
                    Analytics.logEvent("StaysInScreen", params);
                }
            } catch (Exception e) {
            }
        }
    }
}
