/*
 * Home screen with two ItemList tabs: tab 0 shows a paged friend list copied from
 * AppStore.visibleItems, and tab 1 shows nearby public users loaded through ServerApi. Keys 3 and
 * 9 step the friend page back or forward and start a SaveThread. run() is the worker that fetches
 * public users once for tab 1; otherwise it asks PollTask to poll now. The static savedPage and
 * publicUsersLoaded carry state between instances, and LogoutTask resets them. Each navigation key
 * first retracts the ad banner and logs an event when that hid it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HomeScreen extends TabScreen {
    /**
     * Set once public users are in AppStore; paint() then clears tab 1's loading flag, and run()
     * skips further fetches.
     */
    public static boolean publicUsersLoaded = false;
    public static boolean resetRequested = false;
    /**
     * Friend page index put back into tab 0's mode whenever the screen is rebuilt.
     */
    public static int savedPage = 0;

    public HomeScreen(final MainCanvas app) {
        super(app);
        tabs = new ItemList[2];
        tabs[0] = new ItemList(this, Resources.homeTabLabels[0], Images.onlineIcon, true, true);
        tabs[0].scrollImage = Images.friendOverlay;
        tabs[0].setLoadingItem();
        tabs[0].mode = savedPage;
        // resetRequested makes the next constructed HomeScreen reload tab 0 once; tabs[1] does not
        // exist yet, so startLoad only touches tabs[0].
        if (resetRequested) {
            startLoad();
            resetRequested = false;
        }
        tabs[1] = new ItemList(this, Resources.homeTabLabels[1], Images.onlineIcon, true, true);
        tabs[1].setLoadingItem();
        selectedTab = AppStore.homeTab;
        // Public users already fetched by an earlier instance are not loaded again.
        if (AppStore.publicUsersById.size() > 0) {
            publicUsersLoaded = true;
        }
        onShow();
        active = true;
        app.adBanner.show(this);
    }

    final void moveLeft() {
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
        super.moveLeft();
        // selectedTab is stored back so the same tab reopens the next time.
        AppStore.homeTab = (short) selectedTab;
    }

    final void moveRight() {
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
        super.moveRight();
        AppStore.homeTab = (short) selectedTab;
    }

    final boolean moveUp() {
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
        return super.moveUp();
    }

    final boolean moveDown() {
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
        return super.moveDown();
    }

    final void onRightSoftKey() {
        // The ad banner gets the right soft key first; the normal action runs only when the banner
        // does not take the click.
        if (!app.adBanner.handleClick()) {
            super.onRightSoftKey();
        } else {
            Analytics.logEvent("AdvClickFriends", null);
        }
    }

    /**
     * A buddy can be deleted, or all buddies at once; a buddy or anyone nearby can be blocked, or
     * unblocked again.
     */
    final short[] entryActions(final MapObject item) {
        if (item.type != 1 && item.type != 2) return null;
        // The same menu slot carries action 14 when relation is 2 and action 15 otherwise.
        final short block = ((Waypoint) item).relation == 2 ? (short) 14 : (short) 15;
        // Type 1 entries get actions 16 and 19 ahead of the block entry, type 2 gets only the
        // block entry, and any other type gets null.
        return item.type == 1 ? new short[] {16, 19, block} : new short[] {block};
    }

    public final void updateCommand() {
        super.updateCommand();
        commandLabel = Resources.optionsLabel;
    }

    public final void initScreen() {
        super.initScreen();
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
    }

    public final void onHide() {
        if (app.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }
        app.adBanner.dismiss();
        super.onHide();
        AppStore.homeTab = (short) selectedTab;
    }

    final void onKeyThree() {
        if (!AppStore.guestSession && selectedTab == 0 && !tabs[0].loading) {
            // Wraps from the first page to the last: with friendsPageCount 3, mode goes 0, 2, 1,
            // 0.
            if (tabs[0].mode > 0) tabs[0].mode--;
            else tabs[0].mode = AppStore.friendsPageCount - 1;
            savedPage = tabs[0].mode;
            startLoad();
        }
    }

    final void onKeyNine() {
        if (!AppStore.guestSession && selectedTab == 0 && !tabs[0].loading) {
            // isOwner marks the last page (set in onShow), so there key 9 wraps to page 0: with 3
            // pages mode goes 0, 1, 2, 0.
            if (!tabs[0].isOwner) tabs[0].mode++;
            else tabs[0].mode = 0;
            savedPage = tabs[0].mode;
            startLoad();
        }
    }

    /**
     * Marks tab 0 as loading, moves its cursor to the last fixed row and scrolls to the top before
     * a max-priority SaveThread starts; the key handlers and reset() check loading first, so they
     * never start a second load.
     */
    private void startLoad() {
        tabs[0].loading = true;
        tabs[0].selectedIndex = tabs[0].fixedCount - 1;
        tabs[0].scrollOffset = 0;
        tabs[0].visibleRows = Layout.tabVisibleRows + 2;
        final Thread thread = new SaveThread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public final void reset() {
        tabs[0].mode = 0;
        savedPage = 0;
        if (!tabs[0].loading) startLoad();
    }

    public final void run() {
        // Fetches only when tab 1 is showing, not yet loaded and not loading; in every other case
        // it requests an immediate poll instead.
        if (selectedTab != 1 || publicUsersLoaded || tabs[1].loading) {
            PollTask.pollNow = true;
            return;
        }
        app.working = true;
        tabs[1].loading = true;
        publicUsersLoaded = ServerApi.loadPublicUsers(AppStore.account.latitude, AppStore.account.longitude);
        tabs[1].loading = false;
        if (publicUsersLoaded) {
            // On success the members are re-sorted and all screens refreshed; on failure
            // publicUsersLoaded stays false, so a later run tries again.
            AppStore.visibleItems = AppStore.sortMembers();
            app.refreshScreens();
        }
        app.working = false;
    }

    public final void paint(final Graphics g) {
        if (publicUsersLoaded) tabs[1].loading = false;
        super.paint(g);
        // Tabs and the ad arrow are drawn over the banner only when the banner painted this frame.
        if (app.adBanner.paint(g)) {
            drawTabs(g);
            app.adBanner.paintArrow(g);

            // wake up the ticker waiting for the frame to be drawn
            synchronized (app.adBanner) {
                app.adBanner.notify();
            }
        }
    }

    public final void onShow() {
        // A tab is rebuilt only when it is not loading and no rebuild is under way, unless
        // needsRefresh forces it.
        if (!tabs[selectedTab].loading && (!refreshing || needsRefresh)) {
            needsRefresh = false;
            refreshing = true;
            switch (selectedTab) {
                case 0:
                    tabs[0].items = AppStore.copyVector(AppStore.visibleItems, tabs[0].items);
                    if (tabs[0].mode == AppStore.friendsPageCount - 1) tabs[0].isOwner = true;
                    else tabs[0].isOwner = false;
                    tabs[0].buildItems();
                    break;
                case 1:
                    // Until public users arrive, tab 1 is emptied and refreshed; once they are
                    // loaded, it is filled from AppStore.publicUsers unless
                    // ServerApi.publicUsersBusy is set.
                    if (!publicUsersLoaded) {
                        tabs[1].items = null;
                        refreshItems();
                        tabs[1].buildItems();
                    } else if (!ServerApi.publicUsersBusy) {
                        tabs[1].items = AppStore.copyVector(AppStore.publicUsers, tabs[1].items);
                        tabs[1].buildItems();
                    }
                    break;
            }
            refreshing = false;
        }
        updateCommand();
    }
}
