package unnamed;

final class StartupLoader extends Thread {
    private final AppMidlet owner;

    StartupLoader(final AppMidlet owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.menu = new MenuScreen(AppMidlet.instance);
        int previousMode = AppStore.initialMode;
        if (!AppStore.checkVersion()) {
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
        if (AppMidlet.isLoginPending(owner)) {
            AppMidlet.setLoginPending(owner, false);
            owner.started = true;
            if (AppMidlet.hasSavedAccount(owner)) {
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
