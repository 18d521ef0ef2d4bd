/*
 * Drives a three-tab settings screen: a paged favourites list reloaded by OwnerRefreshThread, a
 * public-places list fetched once through ServerApi in run, and a categories tab of visibility
 * toggles and feed records grouped under header rows, which can switch to an OptionNode tree. Key
 * handlers change AppStore flags, enabledFeedIds and groupChecked, and the paint methods read the
 * same state back each frame. Each toggle clears pendingNavigate or pendingApply, and startSync,
 * called when leaving the tab or hiding the screen, starts a FilterThread only when one of them is
 * false. The static fields loaded, pageIndex and expanded keep their values when a new
 * SettingsMenu is built.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsMenu extends TabScreen {
    /**
     * Set from the ServerApi result in run. Once true, onShow copies visibleLocations into the
     * public tab instead of starting a fetch, and paint drops that tab's loading state.
     */
    public static boolean loaded = false;
    /**
     * Favourites page shared across instances. The constructor copies it into tabs[0].mode, and
     * keys 3 and 9 and resetPage write it back.
     */
    public static int pageIndex = 0;
    /**
     * One-shot request: the constructor starts a favourites load when it is set, then clears it.
     */
    public static boolean needsInit = false;
    /**
     * True while the categories tab shows the OptionNode tree instead of the flat list. Because it
     * is static, the constructor can label the fixed row to match the current view.
     */
    private static boolean expanded = false;
    /**
     * Tree root taken from AppStore.rootMenu. topNode is the first tree row painted. currentNode
     * is the focused node, and it is null whenever expandState is 0.
     */
    private OptionNode rootNode;
    private OptionNode topNode;
    private OptionNode currentNode;
    /**
     * Cleared after each toggle so the next tree paint calls rootNode.updateCheckState once, then
     * set again.
     */
    private boolean initialized = false;
    /**
     * Both flags start true. A category toggle clears one of them, and startSync launches a
     * FilterThread only if at least one is false. The static setters at the end of the class set
     * them back to true.
     */
    private boolean pendingApply = true;
    private boolean pendingNavigate = true;
    /**
     * Number of type-14 rows in the categories list, including the title at index 0. It is used to
     * size groupChecked and to pick the last-group branch in isGroupComplete.
     */
    private int groupCount = 0;
    private boolean groupsBuilt = false;
    private int scrollOffset = 0;
    private int visibleRows = 0;
    /**
     * 0 means the fixed expand/collapse row above the tree holds focus; 1 means a tree node
     * (currentNode) does.
     */
    private int expandState = 0;
    /**
     * Feed count plus five, covering the title row and the four toggle rows. Subtitle header rows
     * are not counted.
     */
    private int totalRows = 0;
    /**
     * Tree rows per page. paintExpandedTree reduces it by two while the fixed row is drawn above
     * the tree.
     */
    private int rowsPerPage = Layout.maxVisibleRows;

    /**
     * Builds the three tabs inside a try whose exceptions are ignored, then restores the last
     * selected tab and resets the tree highlight. It calls onShow to fill the selected tab before
     * enabling the worker and showing the ad banner.
     */
    public SettingsMenu(MainCanvas app) {
        super(app);
        // Refreshes the public-location list before the tabs that display it are created.
        AppStore.updateVisibleLocations();
        try {
            this.tabs = new ItemList[3];
            this.tabs[0] = new ItemList(this, Resources.locationTabLabels[0], Images.locationPins[0], true, true);
            this.tabs[0].scrollImage = Images.friendOverlay;
            this.tabs[0].setLoadingItem();
            // Restores the favourites page so a rebuilt screen reopens on the same page.
            this.tabs[0].mode = pageIndex;
            if (needsInit) {
                this.startLoad();
                needsInit = false;
            }
            this.tabs[1] = new ItemList(this, Resources.locationTabLabels[1], Images.locationPins[0], true, true);
            this.tabs[1].setLoadingItem();
            this.tabs[2] = new ItemList(this, Resources.locationTabLabels[2], Images.viewablePublicMapItemsIcon,
                    false, false);
            // The categories tab has exactly one fixed row, at index 0. Its label flips between
            // expand and collapse with the static expanded flag, and paintFeedList draws it apart
            // from the list rows.
            this.tabs[2].fixedItems = new MapObject[1];
            this.tabs[2].fixedItems[0] = new MapObject(new Integer(0), expanded ? Resources.collapseLabel : Resources.expandLabel, 9);
            this.tabs[2].fixedItems[0].action = 55;
            // Categories rows are taller, so their row count is computed separately; initScreen
            // repeats this.
            this.fitCategoryRows();
        } catch (Exception e) {}

        // settingsMenuTab is written back by moveLeft, moveRight and onHide.
        this.selectedTab = AppStore.settingsMenuTab;
        this.rootNode = AppStore.rootMenu;
        this.topNode = this.rootNode;
        // The root starts unhighlighted because focus starts on the fixed row (expandState 0).
        this.rootNode.highlighted = false;
        this.rootNode.updateCheckState();
        this.onShow();
        this.workerEnabled = true;
        app.adBanner.show(this);
    }

    /**
     * Marks favourites as loading, puts the selection on the last fixed row, and resets scrolling
     * to the top with two extra visible rows. It then starts an OwnerRefreshThread at maximum
     * priority. resetPage and the page keys call it only when the tab is not already loading.
     */
    private void startLoad() {
        this.tabs[0].loading = true;
        this.tabs[0].selectedIndex = this.tabs[0].fixedCount - 1;
        this.tabs[0].scrollOffset = 0;
        this.tabs[0].visibleRows = Layout.tabVisibleRows + 2;
        Thread worker = new OwnerRefreshThread(this);
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }

    /**
     * Worker entry point. It fetches public places only while that tab is selected, not yet
     * loaded, and not already loading; in every other case it just sets PollTask.pollNow.
     * controller.updating is held true for the length of the network call.
     */
    public final void run() {
        if (this.selectedTab == 1 && !loaded && !this.tabs[1].loading) {
            this.controller.updating = true;
            this.tabs[1].loading = true;
            // The result is assigned to the static flag. A failed fetch leaves tabs[1] marked
            // loading, which keeps the list's loading state.
            if (loaded = ServerApi.loadPublicLocations(((Waypoint) AppStore.account).latitude,
                    ((Waypoint) AppStore.account).longitude)) {
                // On success the visible list is rebuilt and the loading state dropped before the
                // worker is started again.
                AppStore.updateVisibleLocations();
                this.tabs[1].loading = false;
                startWorker();
            }
            this.controller.updating = false;
        } else {
            PollTask.pollNow = true;
        }
    }

    /**
     * Refreshes visible locations and re-collects map objects when the renderer has a list. The
     * FilterThread runs only if a toggle cleared pendingNavigate or pendingApply, so leaving the
     * tab with nothing changed starts no thread.
     */
    private void startSync(boolean partialSync) {
        AppStore.updateVisibleLocations();
        if (MapRenderer.visibleObjects != null) {
            MapRenderer.collectVisible();
        }
        if (!this.pendingNavigate || !this.pendingApply) {
            Thread worker = new FilterThread(this);
            worker.start();
        }
    }

    public final void updateCommand() {
        super.updateCommand();
        this.commandLabel = Resources.optionsLabel;
        // On the categories tab the command toggles the selected row instead of opening options.
        if (this.selectedTab == 2) {
            this.commandLabel = Resources.toggleLabel;
        }
    }

    /**
     * A new location from an address can be made from any row of the favourites or the public
     * places (the save form takes the visibility from the tab); a favourite can be made public.
     */
    final short[] entryActions(final MapObject item) {
        // Type 3 rows get actions 17 and 18. Every other type gets only 17.
        return item.type == 3 ? new short[] {17, 18} : new short[] {17};
    }

    public final void paint(Graphics g) {
        this.updateCommand();
        // The worker clears loading as well, but loaded is checked here again so the loading state
        // is dropped on the next paint either way.
        if (loaded) {
            this.tabs[1].loading = false;
        }
        super.paint(g);
        // When the banner paints, the tabs and the banner arrow are drawn over it, and any thread
        // waiting on the banner object is woken.
        if (this.controller.adBanner.paint(g)) {
            this.drawTabs(g);
            this.controller.adBanner.paintArrow(g);
            synchronized (this.controller.adBanner) {
                this.controller.adBanner.notify();
            }
        }
    }

    public final void onShow() {
        // Items are rebuilt only when this tab is not loading and the screen is either not
        // refreshing or flagged for refresh. The refreshing flag is held true for the duration to
        // mark that a rebuild is in progress.
        if (!this.tabs[this.selectedTab].loading && (!this.refreshing || this.needsRefresh)) {
            this.needsRefresh = false;
            this.controller.updating = true;
            this.refreshing = true;
            switch (this.selectedTab) {
            case 0:
                // Favourites are refilled from AppStore.favouriteList, with the current items
                // passed in for reuse.
                this.tabs[0].items = AppStore.copyVector(AppStore.favouriteList, this.tabs[0].items);
                // Mode runs from 0 to favouritesPageCount-1. The last page is marked as owner, which makes
                // key 9 wrap back to 0.
                if (this.tabs[0].mode == AppStore.favouritesPageCount - 1) {
                    this.tabs[0].isOwner = true;
                } else {
                    this.tabs[0].isOwner = false;
                }

                this.tabs[0].buildItems();
                break;
            case 1:
                // Before loading, the public tab is built from an empty item list. Once loaded, it
                // is built from visibleLocations.
                this.tabs[1].items = null;
                if (!loaded) {
                    startWorker();
                } else {
                    this.tabs[1].items = AppStore.copyVector(AppStore.visibleLocations, this.tabs[1].items);
                }

                this.tabs[1].buildItems();
                break;
            case 2:
                // Fixed layout: index 0 is a type-14 title, indices 1 to 4 are the toggle rows of
                // types 1 to 4 (their labels are supplied at paint time), and feed records follow.
                // Example: feeds A and B with subtitle x and C with subtitle y give [title, 1, 2,
                // 3, 4, hdr x, A, B, hdr y, C], eleven rows.
                this.tabs[2].items = new Vector();
                this.tabs[2].items.addElement(new MapObject(new Integer(0), Resources.groupTitleLabel, 14));
                this.tabs[2].items.addElement(new MapObject(new Integer(0), "", 1));
                this.tabs[2].items.addElement(new MapObject(new Integer(0), "", 2));
                this.tabs[2].items.addElement(new MapObject(new Integer(0), "", 3));
                this.tabs[2].items.addElement(new MapObject(new Integer(0), "", 4));
                // A record whose subtitle is null, or equal to the previous one, adds no header
                // and joins the current group.
                String lastSub = "";
                // A group header row (type 14) precedes each new subtitle.
                for (Enumeration e = AppStore.feeds.elements(); e.hasMoreElements();) {
                    PersistentListItem record = (PersistentListItem) e.nextElement();
                    if (record.subtitle != null && !lastSub.equals(record.subtitle)) {
                        lastSub = record.subtitle;
                        this.tabs[2].items.addElement(new MapObject(new Integer(0), record.subtitle, 14));
                    }
                    this.tabs[2].items.addElement(record);
                }

                this.tabs[2].buildItems();
                // Group flags are recomputed only the first time, or when buildItems reports a
                // different count than the list holds.
                if (this.groupsBuilt && this.tabs[2].itemCount == this.tabs[2].items.size()) {
                    break;
                }

                this.initGroupFlags();
                break;
            }

            this.refreshing = false;
            this.controller.updating = false;
        }

        this.updateCommand();
    }

    /**
     * groupChecked holds one checkbox state per group, indexed by groupIndexOf. It is sized from
     * groupCount only when it is still null. Later passes only refill existing slots, so the group
     * layout must not grow after the array is created.
     */
    private void initGroupFlags() {
        int i;
        if (!this.groupsBuilt) {
            this.groupsBuilt = true;
            this.groupCount = 0;
            // Counts every header, index 0 included. The eleven-row example gives 3.
            for (i = this.tabs[2].items.size() - 1; i >= 0; --i) {
                if (((MapObject) this.tabs[2].items.elementAt(i)).type == 14) {
                    ++this.groupCount;
                }
            }

            if (AppStore.groupChecked == null) {
                AppStore.groupChecked = new boolean[this.groupCount];
                // The loop stops before index 0, so only headers at index 1 or higher are
                // evaluated, and each is stored at its groupIndexOf slot.
                for (i = this.tabs[2].items.size() - 1; i > 0; --i) {
                    if (((MapObject) this.tabs[2].items.elementAt(i)).type == 14) {
                        AppStore.groupChecked[this.groupIndexOf(i)] = this.isGroupComplete(i);
                    }
                }

                // When groupChecked already exists from an earlier screen, the first pass only
                // recounts and leaves the stored states as they were.
                return;
            }
        } else {
            for (i = this.tabs[2].items.size() - 1; i > 0; --i) {
                if (((MapObject) this.tabs[2].items.elementAt(i)).type == 14) {
                    AppStore.groupChecked[this.groupIndexOf(i)] = this.isGroupComplete(i);
                }
            }
        }

    }

    public final void resetPage() {
        this.tabs[0].mode = 0;
        pageIndex = 0;
        if (!this.tabs[0].loading) {
            this.startLoad();
        }
    }

    /**
     * Counts the type-14 rows from currentIndex down to index 1, minus one; index 0 is never
     * counted. In the eleven-row example, indices 0 to 4 give -1, index 5 (hdr x) and index 7 (B)
     * give 0, and indices 8 to 10 give 1. Out-of-range input also gives -1.
     */
    private int groupIndexOf(int currentIndex) {
        if (currentIndex >= this.tabs[2].items.size() || currentIndex < 0) {
            return -1;
        } else {
            int groupNum = -1;
            for (int i = currentIndex; i > 0; --i) {
                if (((MapObject) this.tabs[2].items.elementAt(i)).type == 14) {
                    ++groupNum;
                }
            }

            return groupNum;
        }
    }

    /**
     * Group 0 is complete only when all four toggles (map, list, hidden, visible) are on. Any
     * other group is complete when every record from its header up to the next header, or to the
     * end of the list, has its itemId in enabledFeedIds. An empty group ends with a header straight away
     * and counts as complete.
     */
    private boolean isGroupComplete(int currentIndex) {
        int startItem = -1;
        int startIndex;
        // Walks back to the nearest header above index 0. startItem is the row after that header,
        // or -1 if none is found.
        for (startIndex = currentIndex; startIndex > 0; --startIndex) {
            if (((MapObject) this.tabs[2].items.elementAt(startIndex)).type == 14) {
                startItem = startIndex + 1;
                break;
            }
        }

        startIndex = startItem;
        int groupNum;
        int i;
        if ((groupNum = this.groupIndexOf(currentIndex)) == 0) {
            if (AppStore.showFriends && AppStore.showOthers && AppStore.anySaved && AppStore.anyPublic) {
                return true;
            }

            return false;
        } else if (groupNum == this.groupCount - 1) {
            for (i = startItem; i < this.tabs[2].items.size(); ++i) {
                PersistentListItem record = (PersistentListItem) this.tabs[2].items.elementAt(i);
                if (!AppStore.enabledFeedIds.containsKey(record.itemId)) {
                    return false;
                }
            }

            return true;
        } else {
            // Middle-group branch: reaching the next header means every record so far was enabled,
            // so it returns true. Running off the end without a header returns false.
            for (i = startIndex; i < this.tabs[2].items.size(); ++i) {
                if (((MapObject) this.tabs[2].items.elementAt(i)).type == 14) {
                    return true;
                }

                PersistentListItem record = (PersistentListItem) this.tabs[2].items.elementAt(i);
                if (!AppStore.enabledFeedIds.containsKey(record.itemId)) {
                    return false;
                }
            }

            return false;
        }
    }

    public final void paintSelected(Graphics g) {
        // refreshing stays true while painting, so an onShow arriving mid-paint skips the rebuild
        // unless needsRefresh is set.
        this.refreshing = true;
        if (this.selectedTab == 2) {
            if (expanded) {
                this.paintExpandedTree(g);
            } else {
                this.paintFeedList(g);
            }
        } else {
            super.paintSelected(g);
        }

        this.refreshing = false;
    }

    private void paintExpandedTree(Graphics g) {
        boolean hasExtra;
        int top;
        // The fixed row is drawn above the tree while it holds the list selection or while the
        // tree is scrolled to row 0, and two rows of the page are given up for it. With
        // maxVisibleRows 10, eight tree rows are painted.
        if (hasExtra = this.tabs[2].selectedIndex == 0 || this.topNode.rowNumber == 0) {
            this.rowsPerPage = Layout.maxVisibleRows - 2;
        } else {
            this.rowsPerPage = Layout.maxVisibleRows;
        }

        // visibleRows is the page size capped by totalRows: 3 feeds give 8 total rows, so a 10-row
        // page shows 8.
        this.visibleRows = 0 + this.rowsPerPage;
        this.totalRows = AppStore.feeds.size() + 5;
        if (this.totalRows < this.visibleRows) {
            this.visibleRows = this.totalRows;
        }

        top = Layout.contentTop;
        if (hasExtra) {
            top = ItemList.paintSeparator(g, this.tabs[2].paintItem(g, top, this.expandState,
                    this.tabs[2].fixedItems[0])) + (Layout.padding >> 1) + 5;
        }

        if (!this.initialized) {
            this.rootNode.updateCheckState();
            this.initialized = true;
        }

        // Paints tree rows whose numbers fall in the range from topNode.rowNumber up to
        // rowsPerPage rows further on.
        this.rootNode.paintRows(g, Layout.treeX, top, 0, 0, this.topNode.rowNumber,
                this.topNode.rowNumber + this.rowsPerPage);
        UiPainter.drawNotice(g);
        // The scrollbar range runs to the row number of the last visible descendant, so collapsed
        // subtrees shorten it.
        int lastRow = this.rootNode.lastVisibleDescendant().rowNumber;
        UiPainter.drawVerticalBar(g, Layout.rightEdge, Layout.contentTop, Layout.barHeight, this.rowsPerPage, this.topNode.rowNumber, lastRow);
    }

    private void paintFeedList(Graphics g) {
        String rowLabel = "";
        boolean rowChecked = false;
        int top = Layout.contentTop;
        Image icon = null;
        boolean isGroup = false;
        // Walks the on-screen slice of the list. Index 0 skips the switch and is drawn as the
        // fixed row. For other rows the switch picks label, check state and icon by row type.
        for (int i = this.tabs[2].scrollOffset; i < this.tabs[2].visibleEnd; ++i) {
            if (i != 0) {
                switch (((MapObject) this.tabs[2].items.elementAt(i)).type) {
                case 1:
                    rowLabel = Resources.showMapLabel;
                    rowChecked = AppStore.showFriends;
                    icon = Images.onlineIcon;
                    isGroup = false;
                    break;
                case 2:
                    rowLabel = Resources.showListLabel;
                    rowChecked = AppStore.showOthers;
                    icon = Images.onlineIcon;
                    isGroup = false;
                    break;
                case 3:
                    rowLabel = Resources.hiddenGroupLabel;
                    rowChecked = AppStore.anySaved;
                    icon = Images.locationPins[0];
                    isGroup = false;
                    break;
                case 4:
                    rowLabel = Resources.visibleGroupLabel;
                    rowChecked = AppStore.anyPublic;
                    icon = Images.locationPins[0];
                    isGroup = false;
                    break;
                case 14:
                    isGroup = true;
                    icon = Images.emptyOverlay;
                    rowLabel = ((MapObject) this.tabs[2].items.elementAt(i)).name;
                    int group = this.groupIndexOf(i);
                    if (group >= 0) {
                        rowChecked = AppStore.groupChecked[group];
                    }
                    break;
                default:
                    PersistentListItem record = (PersistentListItem) this.tabs[2].items.elementAt(i);
                    rowLabel = record.name;
                    rowChecked = AppStore.enabledFeedIds.containsKey(record.itemId);
                    // Records with an entry in Images.colorImages use that image. All others use
                    // the rssPins image at their slotIndex.
                    if (Images.colorImages.containsKey(record.itemId)) {
                        icon = (Image) Images.colorImages.get(record.itemId);
                        isGroup = false;
                    } else {
                        icon = Images.rssPins[record.slotIndex];
                        isGroup = false;
                    }
                }
            }

            if (i == 0) {
                top = this.tabs[2].paintItem(g, top, i, this.tabs[2].fixedItems[0]);
            } else {
                // The selected row is drawn on a bevel panel with a scrolling white marquee. Other
                // rows get truncated grey text, in the list font for headers and the caption font
                // for everything else.
                if (i == this.tabs[2].selectedIndex && this.repaintEnabled) {
                    UiPainter.drawBevelPanel(g, 0, top, Layout.screenWidth, true);
                    // Text width is the screen minus the icon column, one and a half gaps, the
                    // checkbox column and 2 pixels. The text starts just past the icon column.
                    this.marquee.drawScrolling(g, rowLabel, Layout.screenWidth - Layout.iconWidth
                            - Layout.gap - (Layout.gap >> 1) - Layout.checkWidth - 2, Layout.iconWidth
                            + Layout.gap + (Layout.gap >> 1), top + (Layout.rowHeight >> 1), Fonts.tabFont,
                            0xffffff, Layout.iconGap, true);
                } else {
                    // Headers get a light grey band that stops 4 pixels short of the checkbox
                    // column.
                    if (isGroup) {
                        g.setColor(0xcccccc);
                        g.fillRect(0, top, Layout.screenWidth - Layout.checkWidth - 4, Layout.rowHeight);
                    }

                    UiPainter.drawText(g, AppUtil.truncateText(rowLabel, Layout.screenWidth - Layout.iconWidth
                            - Layout.gap - (Layout.gap >> 1) - Layout.checkWidth - 2,
                            isGroup ? Fonts.listFont : Fonts.captionFont, 3), Layout.iconWidth + Layout.gap
                            + (Layout.gap >> 1), top + (Layout.rowHeight >> 1),
                            isGroup ? Fonts.listFont : Fonts.captionFont, 0x333333, Graphics.LEFT);
                }

                if (!isGroup) {
                    g.drawImage(icon, Layout.iconWidth + (Layout.gap >> 1), top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    // Rows of type 1 and 3 get the friend overlay on top of their icon.
                    if (((MapObject) this.tabs[2].items.elementAt(i)).type == 3 || ((MapObject) this.tabs[2].items.elementAt(i)).type == 1) {
                        g.drawImage(Images.friendOverlay, Layout.iconWidth + (Layout.gap >> 1),
                                top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }

                    g.drawImage(Images.checkbox, Layout.checkX, top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    if (rowChecked) {
                        g.drawImage(Images.checkboxChecked, Layout.checkX,
                                top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    // Header checkboxes are drawn against the right edge, not at Layout.checkX.
                    // They are ticked from groupChecked only when groupIndexOf gives a valid slot.
                    g.drawImage(Images.checkbox, Layout.rightEdge - Images.checkbox.getWidth(),
                            top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    int group;
                    if ((group = this.groupIndexOf(i)) >= 0 && AppStore.groupChecked[group]) {
                        g.drawImage(Images.checkboxChecked,
                                Layout.rightEdge - Images.checkbox.getWidth(),
                                top + (Layout.rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                top += Layout.rowHeight + Layout.rowSpacing;
            }

            // fixedItems has one entry, so the separator is drawn right after row 0.
            if (i == this.tabs[2].fixedItems.length - 1) {
                top = ItemList.paintSeparator(g, top);
            }
        }

        UiPainter.drawVerticalBar(g, Layout.rightEdge, Layout.contentTop, Layout.barHeight, this.tabs[2].visibleRows, this.tabs[2].scrollOffset, this.tabs[2].itemCount);
    }

    /**
     * In tree mode, focus moves to the previous node, and topNode scrolls up by one when focus
     * goes above it. From row 0, focus returns to the fixed row. From the fixed row, focus wraps
     * to the last visible node. Tree moves always return false.
     */
    final boolean moveUp() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        if (!this.tabs[this.selectedTab].loading) {
            if (this.selectedTab != 2) {
                return super.moveUp();
            } else if (!expanded) {
                return super.moveUp();
            } else if (this.expandState > 0) {
                if (this.currentNode.rowNumber > 0) {
                    this.currentNode.highlighted = false;
                    this.currentNode = this.currentNode.previousNode();
                    this.currentNode.highlighted = true;
                    if (this.currentNode.rowNumber < this.topNode.rowNumber) {
                        this.topNode = this.topNode.previousNode();
                    }
                } else {
                    this.currentNode.highlighted = false;
                    this.currentNode = null;
                    this.expandState = 0;
                }
            } else {
                this.currentNode = this.rootNode.lastVisibleDescendant();
                this.currentNode.highlighted = true;
                int nodeRow;
                // Scrolls so the wrapped-to node sits on the bottom row. Example: rowsPerPage 8
                // and last row 12 give skipRow 5, so rows 5 to 12 show.
                if ((nodeRow = this.currentNode.rowNumber) >= this.rowsPerPage) {
                    int skipRow = nodeRow - this.rowsPerPage + 1;
                    this.topNode = this.rootNode.findByRow(skipRow < 0 ? 0 : skipRow);
                }

                this.expandState = 1;
            }
        }

        return false;
    }

    /**
     * In tree mode, focus moves from the fixed row onto the root, and after that to nextNode,
     * scrolling by one node past the page end. When nextNode comes back to row 0, the tree is
     * left: scroll resets to the root and focus returns to the fixed row. Tree moves return true.
     */
    final boolean moveDown() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        if (!this.tabs[this.selectedTab].loading) {
            if (this.selectedTab == 2) {
                if (expanded) {
                    if (this.expandState == 0) {
                        this.currentNode = this.rootNode;
                        this.currentNode.highlighted = true;
                        this.expandState = 1;
                    } else {
                        this.currentNode.highlighted = false;
                        this.currentNode = this.currentNode.nextNode();
                        this.currentNode.highlighted = true;
                        if (this.currentNode.rowNumber >= this.topNode.rowNumber + this.rowsPerPage) {
                            this.topNode = this.topNode.nextNode();
                        } else if (this.currentNode.rowNumber == 0) {
                            this.topNode = this.rootNode;
                            this.currentNode.highlighted = false;
                            this.currentNode = null;
                            this.expandState = 0;
                        }
                    }

                    return true;
                } else {
                    return super.moveDown();
                }
            } else {
                return super.moveDown();
            }
        } else {
            return false;
        }
    }

    /**
     * In tree mode with a node focused, left collapses an expanded node that has children;
     * otherwise it moves focus to the parent. Both paths renumber rows, and neither switches tabs.
     */
    final void moveLeft() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        int nodeRow;
        if (this.selectedTab == 2) {
            if (expanded && this.expandState > 0) {
                if (this.currentNode.expanded && this.currentNode.hasChildren()) {
                    this.currentNode.expanded = false;
                    this.rootNode.assignRows(0);
                    // If the rows from topNode to the last row no longer fill a page, the scroll
                    // is pulled back. Example: rowsPerPage 8, top 10 and last row 14 give 5 < 8,
                    // so top becomes row 7; a last row under 8 resets top to the root.
                    if ((nodeRow = this.rootNode.lastVisibleDescendant().rowNumber) + 1 - this.topNode.rowNumber < this.rowsPerPage) {
                        if (nodeRow < this.rowsPerPage) {
                            this.topNode = this.rootNode;
                        } else {
                            this.topNode = this.rootNode.findByRow(nodeRow - this.rowsPerPage + 1);
                        }
                    }
                } else if (this.currentNode.parent != null) {
                    this.rootNode.assignRows(0);
                    this.currentNode.highlighted = false;
                    this.currentNode = this.currentNode.parent;
                    this.currentNode.highlighted = true;
                    if ((nodeRow = this.rootNode.lastVisibleDescendant().rowNumber) + 1 - this.topNode.rowNumber < this.rowsPerPage) {
                        if (nodeRow < this.rowsPerPage) {
                            this.topNode = this.rootNode;
                        } else {
                            this.topNode = this.rootNode.findByRow(nodeRow - this.rowsPerPage + 1);
                        }
                    }

                    // Keeps the parent visible when it is above the first painted row.
                    if (this.topNode.rowNumber >= this.currentNode.rowNumber) {
                        this.topNode = this.currentNode;
                    }
                }

                // The worker is started only when the focused node has a parent.
                if (this.currentNode.parent != null) {
                    startWorker();
                    return;
                }

                return;
            }

            // Leaving the categories tab applies any pending filter changes before the superclass
            // switches tabs.
            this.startSync(true);
        }

        super.moveLeft();
        // settingsMenuTab stores the selected tab and is read back in the constructor to reopen the same
        // tab.
        AppStore.settingsMenuTab = (short) this.selectedTab;
    }

    final void moveRight() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        if (this.selectedTab == 2) {
            // In tree mode, right only expands a collapsed node, then renumbers rows and starts
            // the worker. It never switches tabs while a node is focused.
            if (expanded && this.expandState > 0) {
                if (!this.currentNode.expanded) {
                    this.currentNode.expanded = true;
                    this.rootNode.assignRows(0);
                    startWorker();
                }

                return;
            }

            this.startSync(true);
        }

        super.moveRight();
        AppStore.settingsMenuTab = (short) this.selectedTab;
    }

    public final void initScreen() {
        super.initScreen();
        // Recomputes category rows from the current Layout values after the superclass has run.
        this.fitCategoryRows();
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

    }

    /** The categories tab draws taller rows, each a row and its spacing: it shows as many as fit. */
    private void fitCategoryRows() {
        // Example: contentHeight 200, rowHeight 30 and rowSpacing 10 fit 5 rows.
        this.tabs[2].visibleRows = Layout.contentHeight / (Layout.rowHeight + Layout.rowSpacing);
    }

    final void onRightSoftKey() {
        // A click taken by the banner consumes the key. A loading tab ignores it.
        if (this.controller.adBanner.handleClick()) {
            return;
        }

        if (this.tabs[this.selectedTab].loading) {
            return;
        }

        if (this.selectedTab == 2) {
            // A toggle happens when a list row other than the fixed row is selected, or when a
            // tree node holds focus. Otherwise the key flips between the list and the tree view.
            if (!expanded && this.tabs[2].selectedIndex != 0 || expanded && this.expandState != 0) {
                if (expanded && this.expandState != 0) {
                    OptionNode node = this.currentNode;
                    // Only a state identical to Boolean.FALSE becomes checked. Any other state,
                    // true or mixed, becomes unchecked.
                    node.setChecked(node.checkState == Boolean.FALSE);
                    this.pendingNavigate = false;
                    this.pendingApply = false;
                } else {
                    int i;
                    PersistentListItem record;
                    int groupNum;
                    // The four toggle rows and the title group clear pendingNavigate. Feed headers
                    // and feed records clear pendingApply.
                    switch (((MapObject) this.tabs[2].items.elementAt(this.tabs[2].selectedIndex)).type) {
                    // Turning a toggle off always clears groupChecked[0]. Turning it on recomputes
                    // that slot with isGroupComplete for the selected row.
                    case 1:
                        AppStore.showFriends = !AppStore.showFriends;
                        this.pendingNavigate = false;
                        if (!AppStore.showFriends) {
                            AppStore.groupChecked[0] = false;
                        } else {
                            AppStore.groupChecked[0] = this.isGroupComplete(this.tabs[2].selectedIndex);
                        }
                        break;
                    case 2:
                        AppStore.showOthers = !AppStore.showOthers;
                        this.pendingNavigate = false;
                        if (!AppStore.showOthers) {
                            AppStore.groupChecked[0] = false;
                        } else {
                            AppStore.groupChecked[0] = this.isGroupComplete(this.tabs[2].selectedIndex);
                        }
                        break;
                    case 3:
                        // The aggregate flag and its six per-slot flags, indices 0 to 5, are all
                        // set to the same value.
                        if (AppStore.anySaved) {
                            AppStore.anySaved = false;

                            for (i = 5; i >= 0; --i) {
                                AppStore.showSaved[i] = false;
                            }

                            AppStore.groupChecked[0] = false;
                        } else {
                            AppStore.anySaved = true;

                            for (i = 5; i >= 0; --i) {
                                AppStore.showSaved[i] = true;
                            }

                            AppStore.groupChecked[0] = this.isGroupComplete(this.tabs[2].selectedIndex);
                        }

                        this.pendingNavigate = false;
                        break;
                    case 4:
                        if (AppStore.anyPublic) {
                            AppStore.anyPublic = false;

                            for (i = 5; i >= 0; --i) {
                                AppStore.showPublic[i] = false;
                            }

                            AppStore.groupChecked[0] = false;
                        } else {
                            AppStore.anyPublic = true;

                            for (i = 5; i >= 0; --i) {
                                AppStore.showPublic[i] = true;
                            }

                            AppStore.groupChecked[0] = this.isGroupComplete(this.tabs[2].selectedIndex);
                        }

                        this.pendingNavigate = false;
                        break;
                    case 14:
                        groupNum = this.groupIndexOf(this.tabs[2].selectedIndex);
                        AppStore.groupChecked[groupNum] = !AppStore.groupChecked[groupNum];
                        boolean end = false;
                        // Slot 0 drives all four toggles at once, along with both six-slot arrays.
                        if (groupNum == 0) {
                            if (AppStore.groupChecked[groupNum]) {
                                AppStore.showFriends = true;
                                AppStore.showOthers = true;
                                AppStore.anySaved = true;

                                for (i = 5; i >= 0; --i) {
                                    AppStore.showSaved[i] = true;
                                }

                                AppStore.anyPublic = true;

                                for (i = 5; i >= 0; --i) {
                                    AppStore.showPublic[i] = true;
                                }
                            } else {
                                AppStore.showFriends = false;
                                AppStore.showOthers = false;
                                AppStore.anySaved = false;

                                for (i = 5; i >= 0; --i) {
                                    AppStore.showSaved[i] = false;
                                }

                                AppStore.anyPublic = false;

                                for (i = 5; i >= 0; --i) {
                                    AppStore.showPublic[i] = false;
                                }
                            }

                            this.pendingNavigate = false;
                            break;
                        } else if (AppStore.groupChecked[groupNum]) {
                            // Walks the records after the header, enabling each id and its
                            // showFeeds slot. It breaks at the last row of the list or just before
                            // the next header. The loop has no bound test, so the break is what
                            // ends it.
                            for (i = this.tabs[2].selectedIndex + 1; !end; ++i) {
                                record = (PersistentListItem) this.tabs[2].items.elementAt(i);
                                MapObject next = null;
                                if (i < this.tabs[2].items.size() - 1) {
                                    next = (MapObject) this.tabs[2].items.elementAt(i + 1);
                                } else {
                                    end = true;
                                }

                                AppStore.enabledFeedIds.put(record.itemId, record.itemId);
                                AppStore.showFeeds[record.slotIndex] = true;
                                if (end || next.type == 14) {
                                    AppStore.anyFeeds = true;
                                    break;
                                }
                            }
                        } else {
                            // Clears read state for every record up to the next header or the end
                            // of the list. showFeeds is left as it is.
                            for (i = this.tabs[2].selectedIndex + 1; !end; ++i) {
                                record = (PersistentListItem) this.tabs[2].items.elementAt(i);
                                MapObject next = null;
                                if (i < this.tabs[2].items.size() - 1) {
                                    next = (MapObject) this.tabs[2].items.elementAt(i + 1);
                                } else {
                                    end = true;
                                }

                                if (AppStore.enabledFeedIds.containsKey(record.itemId)) {
                                    AppStore.enabledFeedIds.remove(record.itemId);
                                }

                                if (end || next.type == 14) {
                                    break;
                                }
                            }
                        }

                        this.pendingApply = false;
                        break;
                    default:
                        // Removing a record clears its group's slot, when it has one. Adding a
                        // record also turns on its showFeeds slot and anyFeeds, and then
                        // recomputes the group.
                        record = (PersistentListItem) this.tabs[2].items.elementAt(this.tabs[2].selectedIndex);
                        groupNum = this.groupIndexOf(this.tabs[2].selectedIndex);
                        if (AppStore.enabledFeedIds.containsKey(record.itemId)) {
                            AppStore.enabledFeedIds.remove(record.itemId);
                            if (groupNum >= 0) {
                                AppStore.groupChecked[groupNum] = false;
                            }

                            this.pendingApply = false;
                        } else {
                            AppStore.enabledFeedIds.put(record.itemId, record.itemId);
                            AppStore.showFeeds[record.slotIndex] = true;
                            AppStore.anyFeeds = true;
                            AppStore.groupChecked[groupNum] = this.isGroupComplete(this.tabs[2].selectedIndex);
                            this.pendingApply = false;
                        }
                    }
                }

                // Forces the tree to reread check states on the next paint.
                this.initialized = false;
                startWorker();
            } else {
                // Selecting the fixed row switches between the list and the tree, relabels the
                // row, and refreshes the group flags.
                expanded = !expanded;
                this.tabs[2].fixedItems[0].name = expanded ? Resources.collapseLabel : Resources.expandLabel;
                this.initGroupFlags();
            }
        } else {
            super.onRightSoftKey();
        }
    }

    public final void onLeftSoftKey() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        // On the categories tab both soft keys toggle the selected row.
        if (this.selectedTab == 2) {
            this.onRightSoftKey();
        } else {
            super.onLeftSoftKey();
        }

    }

    final void onKeyThree() {
        if (this.selectedTab == 0) {
            if (!this.tabs[0].loading) {
                // Key 3 steps the page back, wrapping from 0 to the last page (favouritesPageCount-1). Key
                // 9 steps forward and wraps to 0 from the owner page. Both reload the tab and
                // remember the page in the static pageIndex.
                if (this.tabs[0].mode > 0) {
                    --this.tabs[0].mode;
                } else {
                    this.tabs[0].mode = AppStore.favouritesPageCount - 1;
                }

                pageIndex = this.tabs[0].mode;
                // Reloads the favourites tab for the new page.
                this.startLoad();
            }
        }
    }

    final void onKeyNine() {
        if (this.selectedTab == 0) {
            if (!this.tabs[0].loading) {
                // Steps forward one page. From the last page, which onShow marks as owner, it
                // wraps to 0.
                if (!this.tabs[0].isOwner) {
                    ++this.tabs[0].mode;
                } else {
                    this.tabs[0].mode = 0;
                }

                pageIndex = this.tabs[0].mode;
                this.startLoad();
            }
        }
    }

    public final void onHide() {
        if (this.controller.adBanner.resetPosition()) {
            Analytics.logEvent("AdvHiddenManually", null);
        }

        this.controller.adBanner.dismiss();
        // In tree mode, selection goes back to the fixed row so the screen reopens with focus off
        // the tree.
        if (expanded && this.tabs[this.selectedTab].selectedIndex > 0) {
            // no node is focused until the tree is entered (a new screen, or back on the header)
            if (this.currentNode != null) {
                this.currentNode.highlighted = false;
            }
            this.tabs[this.selectedTab].selectedIndex = 0;
        }

        // Applies any pending filter changes before the superclass hides the screen.
        this.startSync(true);
        super.onHide();
        AppStore.settingsMenuTab = (short) this.selectedTab;
    }

    /**
     * Sets pendingNavigate back to true and returns true. The next startSync then starts no filter
     * thread unless pendingApply is still false.
     */
    static boolean setPendingNavigate(SettingsMenu menu, boolean value) {
        menu.pendingNavigate = true;
        return true;
    }

    /**
     * Reports whether pendingApply is set; it is false after a feed header or feed record was
     * toggled.
     */
    static boolean isPendingApply(SettingsMenu menu) {
        return menu.pendingApply;
    }

    /**
     * Sets pendingApply back to true and returns true.
     */
    static boolean setPendingApply(SettingsMenu menu, boolean value) {
        menu.pendingApply = true;
        return true;
    }
}
