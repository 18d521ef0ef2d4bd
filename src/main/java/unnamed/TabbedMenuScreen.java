package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Detail screen (code 101) of AppStore.currentItem: a row of pages, each a ScrollList, that left
 * and right switch like TabScreen. MainCanvas keeps these screens in a ring and reuses them.
 */
public class TabbedMenuScreen extends BaseCanvas {

    // index of the photo page of the screen shown last, -1 when it has none
    public static int photoPageIndex = -1;

    public MapObject current;
    /**
     * Set when a forced reload marks every page unloaded.
     */
    public long lastUpdateTime = 0;
    public int activeIndex = 0;
    private ScrollList[] pages;
    private PhotoSession photos;

    public TabbedMenuScreen(MainCanvas controller) {
        super(controller);
        current = AppStore.currentItem;
        labels = new String[] {Resources.optionsLabel, Resources.backLabel};
        workerEnabled = true;
        buildPages();
    }

    /**
     * The pages follow from the type: every item has its description; users and locations have
     * photos; all but type 7 have comments; users have interests, friends and favourite
     * locations; locations have the people there, their events and one page per feed.
     */
    private void buildPages() {
        MapObject item = current;
        Vector list = new Vector();
        PhotoSession photoPage = null;
        // The description is always the first page.
        list.addElement(new MessageScreen(controller, Resources.descriptionTitle, item));
        if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type)) {
            photoPage = new PhotoSession(controller, Resources.photoLabel, item);
            list.addElement(photoPage);
        }
        if (item.type != 7) {
            list.addElement(new CommentsPanel(controller, Resources.commentLabel, item));
        }
        if (MapObject.isBasicType(item.type)) {
            list.addElement(new InterestsListForm(controller, Resources.interestsTitle, item));
            list.addElement(new MessageListScreen(controller, Resources.friendsLabel, 4, item));
            list.addElement(new MessageListScreen(controller, Resources.savedItemsLabel, 5, item));
        } else if (MapObject.isExtendedType(item.type)) {
            list.addElement(new MessageListScreen(controller, Resources.membersLabel, 4, item));
            list.addElement(new MessageListScreen(controller, Resources.eventsLabel, 9, item));
            // Extended-type items are ItemData. A feed id not found in the feed list still gets a
            // page, with the generic feeds label.
            Integer[] feeds = ((ItemData) item).feedIds;
            for (int i = 0; i < feeds.length; i++) {
                PersistentListItem feed = AppStore.findFeedById(feeds[i]);
                list.addElement(new FeedLocationItem(controller, feed != null ? feed.name : Resources.feedsLabel, item, i));
            }
        }
        ScrollList[] built = new ScrollList[list.size()];
        list.copyInto(built);
        // The page shown is kept across a rebuild if it still exists; a rebuild with fewer pages
        // falls back to page 0.
        if (activeIndex >= built.length) {
            activeIndex = 0;
        }
        photos = photoPage;
        pages = built;
        // Set after pages, which indexOf searches.
        photoPageIndex = indexOf(photos);
    }

    /**
     * Loads the active page. A screen whose pages were released is built again, and with
     * AppStore.loading set (MainCanvas sets it for a screen not updated in 15 seconds) every page
     * loads again when shown.
     */
    public void run() {
        if (pages == null) {
            buildPages();
        }
        // Recomputed on every load, since the static shows the page of whichever screen of the
        // ring ran last.
        photoPageIndex = indexOf(photos);
        if (AppStore.loading) {
            AppStore.loading = false;
            // All pages are marked unloaded, but only the active one loads now; each other page
            // reloads when switched to.
            for (int i = 0; i < pages.length; i++) {
                pages[i].loaded = false;
            }
            lastUpdateTime = System.currentTimeMillis();
        }
        ScrollList page = pages[activeIndex];
        // The page may have been stopped when the screen was detached; it is cleared before
        // loading again.
        page.stopped = false;
        page.run();
    }

    private int indexOf(ScrollList page) {
        // a screen without a photo page gives -1
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == page) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stops the loads of the pages but keeps what they hold, for the ring.
     */
    public void detach() {
        super.stopWorker();
        ScrollList[] list = pages;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                list[i].stopLoading();
            }
        }
    }

    /**
     * Unlike detach, this also releases the pages. With pages null, run() builds them again and
     * paint shows the jitter bars meanwhile.
     */
    void stopWorker() {
        detach();
        ScrollList[] list = pages;
        // pages and photos are cleared before each page's worker stops, so run and paint see the
        // released state.
        pages = null;
        photos = null;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                list[i].stopWorker();
            }
        }
    }

    public PhotoSession getPhotoPage() {
        return photos;
    }

    /**
     * Only valid while the pages are held; after stopWorker, pages is null.
     */
    public ScrollList getActivePage() {
        return pages[activeIndex];
    }

    private void showPage(int index) {
        activeIndex = index;
        // The worker's run() loads the newly active page.
        startWorker();
    }

    /**
     * On the photo page with a cell chosen, left and right move between the photos; otherwise
     * they switch the page, wrapping around.
     */
    void moveLeft() {
        // A cursor of 0 or more means a photo cell is chosen.
        if (pages[activeIndex] == photos && photos.cursor >= 0) {
            photos.selectPrevious();
        } else {
            showPage(activeIndex > 0 ? activeIndex - 1 : pages.length - 1);
        }
    }

    void moveRight() {
        if (pages[activeIndex] == photos && photos.cursor >= 0) {
            photos.selectNext();
        } else {
            showPage(activeIndex < pages.length - 1 ? activeIndex + 1 : 0);
        }
    }

    boolean moveUp() {
        return pages[activeIndex].moveUp();
    }

    boolean moveDown() {
        return pages[activeIndex].moveDown();
    }

    void onKeyThree() {
        pages[activeIndex].onKeyThree();
    }

    void onKeyNine() {
        pages[activeIndex].onKeyNine();
    }

    /**
     * The select key acts on the active page.
     */
    void onRightSoftKey() {
        if (pages[activeIndex] == photos) {
            photos.activate();
        } else {
            pages[activeIndex].onRightSoftKey();
        }
    }

    /**
     * The left soft key opens the active page's options; on the photo page its photo actions.
     */
    public void onLeftSoftKey() {
        if (pages[activeIndex] == photos) {
            photos.onOptions();
        } else {
            pages[activeIndex].onKey();
        }
    }

    public void onHide() {
        super.onHide();
        controller.closeSubAndRefresh();
    }

    public void initScreen() {
        // Read once into a local, as stopWorker can set pages to null meanwhile.
        ScrollList[] list = pages;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                list[i].initScreen();
            }
        }
    }

    /**
     * The header shows the active page's title; the page paints below it.
     */
    public void paint(Graphics g) {
        ScrollList[] list = pages;
        UiPainter.drawGradientHeader(g, 0, Layout.topY, Layout.screenWidth, Layout.headerHeight);
        // No pages while they are released or being built again.
        if (list == null) {
            UiPainter.drawJitterBars(g, controller, Layout.centerY);
        } else {
            ScrollList page = list[activeIndex];
            UiPainter.drawText(g, page.title, Layout.centerX, Layout.topY + (Layout.headerHeight >> 1), Fonts.headerFont, 0xffffff, Graphics.HCENTER);
            page.paint(g);
        }
        drawLabels(g);
    }
}
