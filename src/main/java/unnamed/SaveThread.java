package unnamed;

final class SaveThread extends Thread {
    private final HomeScreen owner;

    SaveThread(HomeScreen screen) {
        owner = screen;
    }

    @Override
    public void run() {
        // The scroller flag is cleared after both success and failure, since the catch does not
        // return.
        owner.statusScreen.scroller = true;
        try {
            ServerApi.loadFriends(
                ((Waypoint) AppStore.account).latitude,
                ((Waypoint) AppStore.account).longitude,
                owner.pages[0].radius);
            // saved and dirty change only when loadFriends succeeds.
            owner.saved = true;
            owner.pages[0].dirty = false;
            owner.statusScreen.refresh();
        } catch (Exception e) {
            // silently ignore
        }
        owner.statusScreen.scroller = false;
    }
}
