/*
 * Builds a scrollable pick list of map objects, draws it, and acts on the chosen entry. onShow
 * fills objects from shared state (AppStore lists or MapRenderer.nearbyObjects) according to
 * listType and clamps the selection to the new size. drawItems paints the visible window of rows,
 * each with a type icon and a highlighted scrolling label for the selected row. onLeftSoftKey
 * reads the selected object to set a navigation target, change the map zoom or open item actions.
 * The constructor calls onShow, so the list is filled before the first paint, and onHide empties
 * MapRenderer.nearbyObjects, from which lists 123 and 124 are built.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Picker list of map objects. listType selects the source: 121 own account, address entry and
 * feeds; 122 own account and friends; 123 nearby objects; 124 zoom entry and nearby objects.
 */
public final class ChoiceScreen extends ListScreen {
    /**
     * Entries in display order; drawItems and onLeftSoftKey index it by row and by selectedIndex.
     */
    private Vector objects;

    /**
     * Size of objects, cached at the end of onShow and used as the row limit when drawing.
     */
    private int objectCount;

    private short listType;

    /**
     * Draws the label of the selected row only; other rows are truncated instead.
     */
    private MarqueeText labelRenderer;

    /**
     * Static, so one instance is shared by every list of type 124. Its type -1 matches no icon
     * case in drawItems, so it is drawn as text only, and onShow replaces its name before it is
     * inserted.
     */
    private static MapObject zoomItem = new MapObject(new Integer(0),
            Resources.backLabel, -1);

    /**
     * The box is visibleRows lines plus two extra lines tall and sits 5 pixels above the bottom
     * bar. For example, with 5 rows and a 20-pixel line the height is 100 + 40 = 140. The first
     * row starts half a line below the title.
     */
    public ChoiceScreen(MainCanvas canvas, short listKind) {
        super(canvas, (byte) 0);
        this.objects = null;
        this.objectCount = 0;
        this.visibleRows = Layout.maxVisibleRows;
        this.height = this.visibleRows * Layout.lineHeight
                + (Layout.lineHeight << 1);
        this.y = Layout.screenHeight - this.height
                - Layout.bottomBarHeight - 5;
        this.firstRowY = this.y + Layout.titleHeight
                + (Layout.lineHeight >> 1);
        if (listKind == 123) {
            this.labels = Resources.selectBackKeys;
        } else {
            this.labels = Resources.okLabels;
        }
        this.listType = listKind;
        // A listType outside 121 to 124 leaves the title unset.
        switch (this.listType) {
            case 121:
                this.title = Resources.goToTitle;
                break;
            case 122:
                this.title = Resources.goToBuddyTitle;
                break;
            case 123:
            case 124:
                this.title = Resources.selectTitle;
                break;
        }
        // Zeroes the scroll state before onShow, so its clamp starts from the top of the list.
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.scrollSub = 0;
        this.labelRenderer = new MarqueeText(canvas);
        onShow();
    }

    @Override
    public final void onShow() {
        // Cleared first, so every case builds a fresh vector. A listType not listed below leaves
        // it null.
        this.objects = null;
        switch (this.listType) {
            case 121:
                // After both insertions the account is at index 0 and the address entry at index 1.
                this.objects = AppStore.getFavouritesByName();
                if (this.objects == null) {
                    // With no favourites the list still gets the account and the address entry.
                    this.objects = new Vector();
                }
                MapObject addressEntry = new MapObject(new Integer(0), Resources.enterAddressLabel, 9);
                this.objects.insertElementAt(addressEntry, 0);
                this.objects.insertElementAt(AppStore.account, 0);
                break;
            case 122:
                // objects is null here and is filled from AppStore.visibleItems by copyVector; the
                // result is then filtered in place.
                this.objects = AppStore.copyVector(AppStore.visibleItems,
                        this.objects);
                int count = this.objects.size();
                // keep only active entries that are not the own position
                for (int i = count - 1; i >= 0; i--) {
                    Waypoint waypoint;
                    if (!(waypoint = (Waypoint) this.objects.elementAt(i)).online
                            || waypoint.type == 0) {
                        this.objects.removeElementAt(i);
                    }
                }
                // Puts the own account first, where onLeftSoftKey case 122 treats type 0
                // specially.
                this.objects.insertElementAt(AppStore.account, 0);
                break;
            case 123:
                this.objects = new Vector(
                        MapRenderer.nearbyObjects.size());
                // Copies from last to first, so the list shows the nearby objects in reverse
                // order.
                for (int i = MapRenderer.nearbyObjects.size() - 1; i >= 0; i--) {
                    this.objects.addElement(MapRenderer.nearbyObjects
                            .elementAt(i));
                }
                break;
            case 124:
                this.objects = new Vector(
                        MapRenderer.nearbyObjects.size());
                for (int i = MapRenderer.nearbyObjects.size() - 1; i >= 0; i--) {
                    this.objects.addElement(MapRenderer.nearbyObjects
                            .elementAt(i));
                }
                zoomItem.name = Resources.zoomNearbyLabel; // in the language chosen now
                // The zoom entry must be at index 0, because onLeftSoftKey case 124 treats
                // selectedIndex 0 as the zoom action.
                this.objects.insertElementAt(zoomItem, 0);
                break;
        }
        this.objectCount = this.objects.size();
        // Moves the selection to the last entry when the list has shrunk since the last show.
        // Example with 4 visible rows: the old selection 9 and a new size 6 give selectedIndex 5,
        // scrollOffset max(5 - 4 + 1, 0) = 2 and scrollSub 3. An empty list gives selectedIndex
        // -1, scrollOffset 0 and scrollSub -1.
        if (this.scrollOffset > this.objectCount
                || this.selectedIndex >= this.objectCount) {
            this.selectedIndex = this.objectCount - 1;
            this.scrollOffset = Math.max(this.selectedIndex
                    - this.visibleRows + 1, 0);
            this.scrollSub = this.selectedIndex - this.scrollOffset;
        }
        Enumeration entries = this.objects.elements();
        this.items = new String[this.objectCount];
        while (entries.hasMoreElements()) {
            MapObject entry = (MapObject) entries.nextElement();
            // Every name is written to items[0], so only the array length (used by the scrollbar
            // check) reflects the list; drawItems takes its labels from objects.
            this.items[0] = entry.name;
        }
    }

    final void drawItems(Graphics g) {
        if (this.objects != null) {
            // Draws rows from scrollOffset up to the smaller of the list size and one window of
            // visibleRows.
            int lastRow = Math.min(this.objectCount, this.scrollOffset
                    + this.visibleRows);
            for (int row = this.scrollOffset; row < lastRow; row++) {
                MapObject item = (MapObject) this.objects.elementAt(row);
                String label;
                // The own account (type 0) shows meLabel instead of its stored name.
                if (item.type == 0) {
                    label = Resources.meLabel;
                } else {
                    label = item.name;
                }
                // rowY is the vertical centre of the row. With firstRowY 40, a 20-pixel line, row
                // 3 and scrollOffset 1: 40 + 10 + 20 * 2 = 90.
                int rowY = this.firstRowY
                        + (Layout.lineHeight >> 1)
                        + Layout.lineHeight
                        * (row - this.scrollOffset);
                int textWidth = this.width - Layout.textX;
                int fillWidth = this.width;
                // Narrows both the text and the highlight by the scrollbar width when there are
                // more items than rows and the list can scroll.
                if (this.items.length > this.visibleRows && this.scrollable) {
                    textWidth -= Layout.scrollbarWidth;
                    fillWidth -= Layout.scrollbarWidth;
                }
                // The selected row gets a black bar, centred on rowY and one line tall, with white
                // tabFont text. Other rows get truncated captionFont text in 0x333333.
                if (row == this.selectedIndex) {
                    g.setColor(0x0);
                    g.fillRect(this.x, rowY - (Layout.lineHeight >> 1), fillWidth,
                            Layout.lineHeight);
                    this.labelRenderer.drawScrolling(g, label, textWidth,
                            Layout.textX, rowY, Fonts.tabFont, 0xFFFFFF,
                            Layout.textPadding, true);
                } else {
                    UiPainter.drawText(g, AppUtil.truncateText(label, textWidth,
                            Fonts.captionFont, 3), Layout.textX, rowY,
                            Fonts.captionFont, 0x333333, Graphics.LEFT);
                }
                // Icons are centred one onlineIcon width to the left of the text column.
                int iconX = Layout.textX
                        - Images.onlineIcon.getWidth();
                // Icon by type: 0 own, 1 friend with online or offline state, 2 online, 3 location
                // pin, 4 feed colour or pin, 9 address entry. Other types get no icon.
                switch (item.type) {
                    case 0:
                        g.drawImage(Images.meIcon, iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 1: {
                        Waypoint waypoint = (Waypoint) item;
                        if (waypoint.online) {
                            g.drawImage(Images.onlineIcon, iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(Images.offlineIcon, iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        // Friends show the ltdOverlay when privacy is above 0, other online
                        // entries (type 2) only when it is above 1.
                        if (waypoint.privacy > 0) {
                            g.drawImage(Images.ltdOverlay, iconX + 1, rowY,
                                    Graphics.LEFT | Graphics.VCENTER);
                        }
                        g.drawImage(Images.friendOverlay, iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 2:
                        g.drawImage(Images.onlineIcon, iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                        if (((Waypoint) item).privacy > 1) {
                            g.drawImage(Images.ltdOverlay, iconX + 1, rowY,
                                    Graphics.LEFT | Graphics.VCENTER);
                        }
                        break;
                    case 3:
                        // category is used directly as an index into the pin arrays.
                        g.drawImage(Images.locationPins[((ItemData) item).category], iconX,
                                rowY, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(Images.friendOverlay, iconX,
                                rowY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 4:
                        // Feed items use the colour image of their first feed id when one is
                        // registered, and otherwise the RSS pin for their category. Items without
                        // feeds fall back to the location pin.
                        if (((ItemData) item).feedIds.length > 0) {
                            if (Images.colorImages.containsKey(((ItemData) item).feedIds[0])) {
                                g.drawImage(
                                        (Image) Images.colorImages.get(((ItemData) item).feedIds[0]),
                                        iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(Images.rssPins[((ItemData) item).category],
                                        iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            g.drawImage(Images.locationPins[((ItemData) item).category], iconX,
                                    rowY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    case 9:
                        g.drawImage(Images.locationPins[0], iconX,
                                rowY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                }
            }
        }
    }

    @Override
    public final void onHide() {
        // Emptying the shared vector means a 123 or 124 list built after this starts empty until
        // MapRenderer fills it again.
        MapRenderer.nearbyObjects.removeAllElements();
        this.app.closeSubAndRefresh();
    }

    @Override
    public final void onLeftSoftKey() {
        // Any exception inside is caught and ignored, for example elementAt(-1) on an empty list,
        // where selectedIndex is -1. listType 123 has no case, so the key does nothing for it.
        try {
            Hashtable feedParams;
            MapObject selected;
            Hashtable friendParams;
            switch (this.listType) {
                // The analytics Choice value is sourceOptions[1] for the address entry (type 9),
                // [0] for the own account (type 0) and [3] for any other entry.
                case 121:
                    (feedParams = new Hashtable()).put(
                            "Choice",
                            StringTables.sourceOptions[((selected = (MapObject) this.objects
                                    .elementAt(this.selectedIndex)).type == 9 ? 1
                                    : selected.type == 0 ? 0 : 3)]);
                    if (selected.type == 9) {
                        // The address entry opens screen 306 instead of setting a target; the
                        // event is still tracked and the sub screen closed below.
                        this.app.switchScreen((short) 306);
                    } else {
                        // Selecting the own account closes the sub screen before the target is
                        // set.
                        if (selected.type == 0) {
                            this.app.closeSubAndRefresh();
                        }
                        LocationService.setTarget(selected.longitude, selected.latitude);
                    }
                    Analytics.track("GoTo", feedParams);
                    this.app.closeSubAndRefresh();
                    break;
                // Here the Choice value is sourceOptions[0] for the own account and [2] for any
                // friend.
                case 122:
                    (friendParams = new Hashtable()).put(
                            "Choice",
                            StringTables.sourceOptions[((selected = (MapObject) this.objects
                                    .elementAt(this.selectedIndex)).type == 0 ? 0
                                    : 2)]);
                    if (selected.type == 0) {
                        this.app.closeSubAndRefresh();
                    }
                    LocationService.setTarget(selected.longitude, selected.latitude);
                    Analytics.track("GoTo", friendParams);
                    this.app.closeSubAndRefresh();
                    break;
                case 124:
                    // the first entry zooms in on the nearby objects
                    if (this.selectedIndex == 0) {
                        // Level 17 is the highest: there the zoom entry only shows an alert and
                        // closes.
                        if (MapRenderer.zoomLevel == 17) {
                            this.app.showAlert(Resources.zoomLimitText,
                                    Resources.zoomTitle);
                            this.app.closeSubAndRefresh();
                            break;
                        } else {
                            // Steps the zoom by 4, capped at 17, and jumps straight to 12 from any
                            // level below 8. Examples: 15 goes to 17, 5 goes to 12, 10 goes to 14.
                            if (MapRenderer.zoomLevel + 4 > 17) {
                                MapRenderer.selectLevel(17);
                            } else if (MapRenderer.zoomLevel < 8) {
                                MapRenderer.selectLevel(12);
                            } else {
                                MapRenderer
                                        .selectLevel(MapRenderer.zoomLevel + 4);
                            }
                            // More than one entry means at least one nearby object besides the
                            // zoom entry. The map is centred on index 1, the last element of
                            // nearbyObjects because onShow copies in reverse.
                            if (this.objectCount > 1) {
                                MapObject first;
                                LocationService.setTarget(
                                        (first = (MapObject) this.objects
                                                .elementAt(1)).longitude,
                                        first.latitude);
                            }
                            MapRenderer.nearbyObjects.removeAllElements();
                            this.app.closeSubAndRefresh();
                            break;
                        }
                    }
                    // Any other row becomes AppStore.currentItem, and option action 8 is run on
                    // it.
                    AppStore.currentItem = (MapObject) this.objects
                            .elementAt(this.selectedIndex);
                    MapRenderer.nearbyObjects.removeAllElements();
                    OptionList.handleAction(this.app, (short) 8);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
