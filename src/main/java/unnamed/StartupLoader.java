package unnamed;

final class StartupLoader extends Thread {
    private final MainCanvas owner;

    StartupLoader(final MainCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.menu = new MenuScreen(MainCanvas.instance);
        int previousMode = AppStore.initialMode;
        if (!AppStore.isVersionCurrent()) {
            AppStore.deleteSettings();
            AppStore.saveVersion();
        } else {
            AppStore.loadSettings();
            MapRenderer.zoomLevel = AppStore.pageSize;
            MapRenderer.selectedIndex = AppStore.pageSize;
        }
        if (previousMode != AppStore.initialMode) {
            Resources.loadLanguage(AppStore.initialMode);
        }
        AppStore.account = new Waypoint("");
        ((Waypoint) AppStore.account).latitude = 52.37287;
        ((Waypoint) AppStore.account).longitude = 4.89355;
        if (MainCanvas.isBootComplete(owner)) {
            MainCanvas.clearBootComplete(owner, false);
            owner.started = true;
            if (MainCanvas.checkStoreState(owner)) {
                if (AppStore.password != null && AppStore.password.length() != 0) {
                    AppStore.hasUserName = true;
                    owner.goTo((short) 1);
                    return;
                }
                AppStore.hasUserName = false;
                owner.goTo((short) 301);
                return;
            }
            owner.goTo((short) 201);
        }
    }
}
