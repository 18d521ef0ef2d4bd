package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Main screen with a strip of tabs, each an ItemList; left and right change the tab, up and down
 * move within the selected list.
 */
public class TabScreen extends BaseCanvas {

    public ItemList[] tabs;
    public int selectedTab = 0;
    // true while the selected list is rebuilt or painted
    public boolean refreshing = false;
    boolean needsRefresh = false;
    boolean initialized = false;
    MarqueeText marquee;
    // left soft-key text; updateCommand() sets it for the selected tab
    String commandLabel;
    /**
     * labels refers to this array, so changing its entries changes the soft keys drawn.
     */
    private final String[] softKeys = new String[2];

    public TabScreen(MainCanvas controller) {
        super(controller);
        marquee = new MarqueeText(controller);
        labels = softKeys;
        setSoftKeys();
    }

    public void initScreen() {
        if (tabs != null) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].resetLayout();
            }
        }
    }

    public void updateCommand() {
        setSoftKeys();
    }

    private void setSoftKeys() {
        softKeys[0] = Resources.openBackKeys[0];
        softKeys[1] = Resources.openBackKeys[1];
        commandLabel = softKeys[0];
    }

    /**
     * Loads the selected tab's items on the screen's worker thread.
     */
    void refreshItems() {
        // The worker must be enabled before startWorker, or the load would not start.
        workerEnabled = true;
        startWorker();
    }

    /**
     * Wraps from the first tab to the last.
     */
    void moveLeft() {
        if (selectedTab > 0) {
            selectedTab--;
        } else {
            selectedTab = tabs.length - 1;
        }
        // The marquee restarts for the newly shown selection.
        marquee.reset();
        onShow();
    }

    void moveRight() {
        if (selectedTab < tabs.length - 1) {
            selectedTab++;
        } else {
            selectedTab = 0;
        }
        marquee.reset();
        onShow();
    }

    boolean moveUp() {
        ItemList list = tabs[selectedTab];
        // On an empty list nothing moves and false is returned.
        if (list.itemCount == 0) {
            return false;
        }
        if (list.selectedIndex > 0) {
            list.selectedIndex--;
        } else {
            // Wraps from the first entry to the last.
            list.selectedIndex = list.itemCount - 1;
        }
        scrollTo(list);
        return true;
    }

    boolean moveDown() {
        ItemList list = tabs[selectedTab];
        if (list.itemCount == 0) {
            return false;
        }
        if (list.selectedIndex < list.itemCount - 1) {
            list.selectedIndex++;
        } else {
            list.selectedIndex = 0;
        }
        scrollTo(list);
        return true;
    }

    /**
     * Keeps the selected row inside the visible window. For example, with 5 visible rows, offset 0
     * and row 7 selected, the offset becomes 3, showing rows 3 to 7.
     */
    private void scrollTo(ItemList list) {
        if (list.selectedIndex < list.scrollOffset) {
            list.scrollOffset = list.selectedIndex;
        } else if (list.selectedIndex >= list.scrollOffset + list.visibleRows) {
            list.scrollOffset = list.selectedIndex - list.visibleRows + 1;
        }
        // the rows shown end with the new offset too, for a tab that paints without paintList
        list.updateLayout();
        marquee.reset();
    }

    /**
     * Opens the selected entry: a chat is read, a fixed row runs its action, a page row turns the
     * page as keys 3 and 9 do, any other item shows its detail screen.
     */
    void onRightSoftKey() {
        ItemList list = tabs[selectedTab];
        // Nothing opens while the list is loading or when the selection is past the end of the
        // items.
        if (list.loading || list.items == null || list.selectedIndex >= list.items.size()) {
            return;
        }
        MapObject item = (MapObject) list.items.elementAt(list.selectedIndex);
        if (item instanceof ChatSession) {
            AppStore.currentItem = item;
            OptionList.handleAction(controller, (short) 33);
        } else if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type) || item.type == 6) {
            AppStore.currentItem = item;
            OptionList.handleAction(controller, (short) 8);
        } else if (item.type == 9) {
            // a fixed row, such as the inbox's "new message", carries its action
            OptionList.handleAction(controller, item.action);
        } else if (item.type == 11) {
            // Types 11 and 12 are the page rows: they act as keys 3 and 9.
            onKeyThree();
        } else if (item.type == 12) {
            onKeyNine();
        }
    }

    /**
     * Offers the actions on the selected entry, where the screen names some (SettingsMenu keeps
     * its toggle); otherwise opens the entry as the select key does.
     */
    public void onLeftSoftKey() {
        ItemList list = tabs[selectedTab];
        short[] actions = null;
        if (!list.loading && list.items != null && list.selectedIndex < list.items.size()) {
            MapObject item = (MapObject) list.items.elementAt(list.selectedIndex);
            actions = entryActions(item);
            if (actions != null) {
                // currentItem is set only when there are actions, for the popup to act on.
                AppStore.currentItem = item;
            }
        }
        if (actions == null) {
            onRightSoftKey();
        } else {
            controller.setPopup(new OptionList(controller, 0, actions, null, Resources.optionsTitle));
        }
    }

    /**
     * The actions the left soft key offers on the entry, or null to open it.
     */
    short[] entryActions(MapObject item) {
        // By default there are no actions, so the left soft key opens the entry like select.
        return null;
    }

    public void onHide() {
        super.onHide();
        // Leaving a tab screen always goes to screen 9.
        controller.switchScreen((short) 9);
    }

    public void paint(Graphics g) {
        paintSelected(g);
        drawTabs(g);
    }

    public void paintSelected(Graphics g) {
        tabs[selectedTab].paintList(g);
    }

    /**
     * Draws the tab strip and the soft keys, also again on top of the advert banner.
     */
    void drawTabs(Graphics g) {
        // Integer division: 176 pixels over 3 tabs gives 58 each, leaving 2 pixels on the right
        // unfilled.
        int tabWidth = Layout.screenWidth / tabs.length;
        UiPainter.drawGradientHeader(g, 0, 0, Layout.screenWidth, Layout.contentTop);
        g.setColor(0xeeeeee);
        g.fillRect(selectedTab * tabWidth, 0, tabWidth, Layout.contentTop);
        for (int i = 0; i < tabs.length; i++) {
            // An icon takes precedence over the title.
            if (tabs[i].icon != null) {
                g.drawImage(tabs[i].icon, i * tabWidth + (tabWidth >> 1), Layout.contentTop >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else if (tabs[i].title != null) {
                // The selected tab's title is dark on its light fill; the others are white.
                UiPainter.drawText(g, tabs[i].title, i * tabWidth + (tabWidth >> 1), Layout.contentTop >> 1, Fonts.captionFont, i == selectedTab ? 0x333333 : 0xffffff, Graphics.HCENTER);
            }
        }
        // commandLabel is restored only while the soft keys are still this screen's own; a
        // subclass that replaced labels keeps its own labels.
        if (labels == softKeys) {
            softKeys[0] = commandLabel;
        }
        drawLabels(g);
    }
}
