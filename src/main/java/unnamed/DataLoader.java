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
        AppStore.locationItems = new Hashtable();
        AppStore.nearbyItems = new Vector();
        AppStore.itemsById = new Hashtable(AppStore.textSize);
        AppStore.visibleItems = new Vector(AppStore.textSize);
        AppStore.itemsCache = new Hashtable(AppStore.textSize);
        AppStore.categories = new Hashtable(AppStore.textSize);
        AppStore.sortedItems = new Vector(AppStore.textSize);
        if (AppStore.readIds == null) AppStore.readIds = new Hashtable();
        AppStore.feeds = new Vector();
        AppStore.feedsById = new Hashtable(AppStore.textSize);
        AppStore.feedList = new Vector(AppStore.textSize);
        AppStore.feedCache = new Hashtable(AppStore.textSize);
        AppStore.feedMap = new Hashtable(AppStore.textSize);
        AppStore.pendingFeeds = new Vector(AppStore.textSize);
        app.working = false;
        app.pollTask = new PollTask(app, AppStore.account.latitude, AppStore.account.longitude);
        if (app.startTarget == 0 || app.startTarget == 4) {
            switch (AppStore.fontSize) {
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
                    AppStore.fontSize = 3;
                    return;
            }
        }
        app.switchScreen(app.startTarget);
    }
}
