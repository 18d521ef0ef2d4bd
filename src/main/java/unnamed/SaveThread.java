package unnamed;

final class SaveThread extends Thread {
    private final HomeScreen owner;

    SaveThread(HomeScreen screen) {
        owner = screen;
    }

    @Override
    public void run() {
        // The working flag is cleared after both success and failure, since the catch does not
        // return.
        owner.app.working = true;
        try {
            ServerApi.loadFriends(
                AppStore.account.latitude,
                AppStore.account.longitude,
                owner.tabs[0].mode);
            // loadFriends catches its own failures, so needsRefresh and active are set after a failed
            // load as well.
            owner.needsRefresh = true;
            owner.tabs[0].active = false;
            owner.app.refreshScreens();
        } catch (Exception e) {
            // silently ignore
        }
        owner.app.working = false;
    }
}
