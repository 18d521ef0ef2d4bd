/*
 * Runs as a loading screen's worker after sign-in. It replaces the shared AppStore collections for
 * chats, items, public users, feeds, favourites and public locations with new empty ones. It then
 * creates the poll task from the account's coordinates and opens the first screen. The collections
 * are built before the poll task and the screen switch, so anything opened afterwards finds fresh
 * containers.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DataLoader extends LoadingScreen {
    public DataLoader(final MainCanvas app) {
        super(app);
        workerEnabled = true;
    }

    public final void run() {
        AppStore.buildFilterMenu();
        AppStore.chatsById = new Hashtable();
        AppStore.unreadChatIds = new Vector();
        AppStore.itemsById = new Hashtable(AppStore.itemsPerRequest);
        AppStore.visibleItems = new Vector(AppStore.itemsPerRequest);
        AppStore.itemsCache = new Hashtable(AppStore.itemsPerRequest);
        AppStore.publicUsersById = new Hashtable(AppStore.itemsPerRequest);
        AppStore.publicUsers = new Vector(AppStore.itemsPerRequest);
        // enabledFeedIds is the only map kept when it already exists, so feed choices survive a
        // reload; every other collection here is replaced.
        if (AppStore.enabledFeedIds == null) AppStore.enabledFeedIds = new Hashtable();
        AppStore.feeds = new Vector();
        AppStore.favouritesById = new Hashtable(AppStore.itemsPerRequest);
        AppStore.favouriteList = new Vector(AppStore.itemsPerRequest);
        AppStore.storedFavourites = new Hashtable(AppStore.itemsPerRequest);
        AppStore.publicLocationsById = new Hashtable(AppStore.itemsPerRequest);
        AppStore.publicLocations = new Vector(AppStore.itemsPerRequest);
        app.working = false;
        app.pollTask = new PollTask(app, AppStore.account.latitude, AppStore.account.longitude);
        // A start target of 0 or 4 lets the saved start screen decide: startScreen 0 to 3 open
        // screens 2, 3, 6 and 9. Any other value falls back to screen 9 and is rewritten to 3, so
        // later starts agree. Every other target is opened directly.
        if (app.startTarget == 0 || app.startTarget == 4) {
            switch (AppStore.startScreen) {
                case 0:
                    app.switchScreen((short) 2);
                    return;
                case 1:
                    app.switchScreen((short) 3);
                    return;
                case 2:
                    app.switchScreen((short) 6);
                    return;
                case 3:
                    app.switchScreen((short) 9);
                    return;
                default:
                    app.switchScreen((short) 9);
                    AppStore.startScreen = 3;
                    return;
            }
        }
        app.switchScreen(app.startTarget);
    }
}
