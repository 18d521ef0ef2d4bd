package unnamed;

final class OwnerRefreshThread extends Thread {

    private final Settings owner;
    
    OwnerRefreshThread(final Settings settings) {
        owner = settings;
    }

    public final void run() {
        try {
        	ServerApi.loadFavoriteLocations(((Profile)AppState.account).latitude, ((Profile)AppState.account).longitude, owner.pages[0].y);
            owner.pages[0].scrollable = false;
            owner.synced = true;
            owner.controller.restoreState();
        } catch (final Exception ex) {
        }
    }
}
