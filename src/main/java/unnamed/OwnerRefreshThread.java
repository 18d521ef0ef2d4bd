package unnamed;

final class OwnerRefreshThread extends Thread {

    private final SettingsMenu owner;
    
    OwnerRefreshThread(final SettingsMenu settings) {
        owner = settings;
    }

    public final void run() {
        try {
        	ServerApi.loadFavoriteLocations(AppStore.account.latitude, AppStore.account.longitude, owner.tabs[0].mode);
            owner.tabs[0].active = false;
            owner.needsRefresh = true;
            owner.controller.refreshScreens();
        } catch (final Exception ex) {
        }
    }
}
