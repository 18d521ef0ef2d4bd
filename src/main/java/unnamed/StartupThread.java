package unnamed;

/**
 * Saves the map filter that FilterMenu changed, off the UI thread: the map settings on the server
 * and the feed list on the phone, then has the poll apply them.
 */
final class StartupThread extends Thread {
    private final FilterMenu owner;

    StartupThread(FilterMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        ServerApi.saveMapSettings();
        AppStore.saveFeedList(false);
        // Set last, so the poll reloads the locations only after both saves.
        PollTask.reloadLocations = true;
    }
}
