/*
 * Startup thread that creates the main menu screen and loads or discards saved settings, depending
 * on the stored version. It reloads language strings when the saved language differs, gives the
 * account a default position, then picks the first screen.
 */
package unnamed;

final class StartupLoader extends Thread {
    private final MainCanvas owner;

    StartupLoader(final MainCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.mainScreen = new MenuScreen(MainCanvas.instance);
        int previousLanguage = AppStore.languageIndex;
        // On a version mismatch the settings are deleted and the current version stored, so the
        // map zoom is not restored from them.
        if (!AppStore.isVersionCurrent()) {
            AppStore.deleteSettings();
            AppStore.saveVersion();
        } else {
            AppStore.loadSettings();
            MapRenderer.zoomLevel = AppStore.savedZoomLevel;
            MapRenderer.selectedIndex = AppStore.savedZoomLevel;
        }
        if (previousLanguage != AppStore.languageIndex) {
            Resources.loadLanguage(AppStore.languageIndex);
        }
        AppStore.account = new Waypoint("");
        AppStore.account.latitude = 52.37287;
        AppStore.account.longitude = 4.89355;
        if (MainCanvas.isBootComplete(owner)) {
            MainCanvas.clearBootComplete(owner, false);
            owner.splashReady = true;
            // Runs only once boot is complete. A stored non-empty password opens screen 1 with
            // rememberPassword on, no password opens 301, and a failed store check opens 201.
            if (MainCanvas.checkStoreState(owner)) {
                if (AppStore.password != null && AppStore.password.length() != 0) {
                    AppStore.rememberPassword = true;
                    owner.switchScreen((short) 1);
                    return;
                }
                AppStore.rememberPassword = false;
                owner.switchScreen((short) 301);
                return;
            }
            owner.switchScreen((short) 201);
        }
    }
}
