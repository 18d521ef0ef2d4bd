package unnamed;

/*
 * Started at low priority once the images are loaded: reads the stored feed icons and builds the
 * filter menu from them.
 */
public final class BackgroundInitThread extends Thread {
    public final void run() {
        // This work runs apart from the thread that loaded the images.
        AppStore.loadFeedIcons();
    }
}
