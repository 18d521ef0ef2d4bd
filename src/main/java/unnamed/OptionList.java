/*
 * Pops up a titled list of option rows beside a bottom corner of the screen and turns the chosen
 * row into an action. Each row is a short action code; getItemData maps a code to a label, an icon
 * and an overlay image, and the constructor builds the parallel label and image arrays from it.
 * layout sizes and places the popup from those labels, paint draws the window of visibleRows rows
 * starting at topIndex, and moveUp and moveDown keep selectedIndex, topIndex and visibleOffset
 * consistent with each other. Confirming an enabled row passes its code to the static
 * handleAction, which other screens can call directly, and then closes the popup.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionList extends BaseCanvas {
    /**
     * 0 places the popup at the left anchor with left-anchored rows; any other value uses the
     * right anchor.
     */
    private int alignment;
    private int width;
    private int height;
    /**
     * Holds the header band height (from Layout.headerHeight), not the per-row height, which is
     * read from Layout.rowHeight.
     */
    private int rowHeight;
    private int x;
    private int y;
    private int anchor;
    /**
     * Horizontal anchor point for icons and text; its meaning flips with alignment, being a left
     * edge at alignment 0 and a right edge otherwise.
     */
    private int iconX;
    private int textX;
    /**
     * Vertical centre of the first visible row, used as the VCENTER anchor when painting.
     */
    private int firstRowY;
    /**
     * Parallel arrays indexed by row: code, icon, overlay image, enabled flag and label all share
     * the same index.
     */
    private short[] itemCodes;
    private Image[] itemIcons;
    private Image[] itemImages;
    private boolean[] itemEnabled;
    private String[] itemLabels;
    /**
     * Invariant kept by the move methods: selectedIndex == topIndex + visibleOffset, with
     * visibleOffset in 0..visibleRows-1.
     */
    private int selectedIndex;
    private int topIndex;
    private int visibleOffset;
    private int visibleRows;
    private int itemCount;
    /**
     * One past the last row painted; recomputed on every paint as topIndex + visibleRows.
     */
    private int endIndex;
    /**
     * True when there are more items than fit, which adds a scrollbar and widens the popup.
     */
    private boolean scrollable;

    public OptionList(final MainCanvas canvas, final int alignment, final short[] codes, final boolean[] enabled, final String menuTitle) {
        super(canvas);
        // The field starts at 0, so layout takes the left-anchored branch.
        this.alignment = 0;
        scrollable = false;
        itemEnabled = new boolean[10];
        topIndex = (selectedIndex = (visibleOffset = 0));
        itemCodes = codes;
        // A null enabled array means every row is selectable, so a fresh all-true array of the
        // same length is built.
        if (enabled == null) {
            itemEnabled = new boolean[itemCodes.length];
            for (int length = itemCodes.length, i = 0; i < length; ++i) {
                itemEnabled[i] = true;
            }
        }
        else {
            itemEnabled = enabled;
        }
        labels = Resources.popupSelectBackKeys;
        visibleRows = Layout.maxVisibleRows;
        // The title is shortened to the screen width here and shortened again to the popup width
        // at paint time.
        title = AppUtil.truncateText(menuTitle, Layout.screenWidth, Fonts.headerFont, 3);
        final int count = itemCodes.length;
        itemLabels = new String[count];
        itemIcons = new Image[count];
        itemImages = new Image[count];
        // Each code is looked up once; for a code getItemData does not know, the row's label and
        // images stay null.
        for (int j = 0; j < count; ++j) {
            final Object[] itemData;
            if ((itemData = getItemData(itemCodes[j])) != null) {
                itemLabels[j] = (String)itemData[0];
                itemIcons[j] = (Image)itemData[1];
                itemImages[j] = (Image)itemData[2];
            }
        }
        itemCount = itemLabels.length;
        // Sizing depends on the labels, so it must run after the arrays are filled.
        this.layout();
    }
    
    /**
     * Re-runs layout so the popup is sized and placed again when the screen is shown.
     */
    public final void initScreen() {
        this.layout();
    }
    
    /**
     * Computes size and position; visibleRows is reset from Layout.maxVisibleRows on every call,
     * so a repeat call gives the same result.
     */
    private void layout() {
        visibleRows = Layout.maxVisibleRows;
        if (itemCount <= visibleRows) {
            visibleRows = itemCount;
        }
        else {
            scrollable = true;
        }
        // Popup width is the widest label plus textPadding, plus a margin of 15 pixels; the
        // scrollbar width is added only at the end.
        int width = 0;
        for (int i = 0; i < itemCount; ++i) {
            if (Layout.textPadding + Fonts.optionFont.stringWidth(itemLabels[i]) > width) {
                width = Layout.textPadding + Fonts.optionFont.stringWidth(itemLabels[i]);
            }
        }
        this.width = width + 15;
        rowHeight = Layout.headerHeight;
        // Header plus the visible rows plus half a row of margin; e.g. header 20, row 16 and 5
        // rows gives 20 + 5.5 * 16 = 108.
        height = (int)(rowHeight + (visibleRows + 0.5) * Layout.rowHeight);
        if (alignment == 0) {
            x = Layout.leftAnchor[0];
            // The popup sits above the anchor point, so its top is the anchor y minus its height
            // and the gap.
            y = Layout.leftAnchor[1] - height - Layout.gap;
            anchor = Graphics.LEFT;
            iconX = x + 3;
            textX = iconX + Layout.textPadding + 5;
        }
        else {
            // Right-aligned popups extend leftward from the right anchor, and icon and text
            // positions are measured back from the right edge.
            x = Layout.rightAnchor[0] - this.width;
            y = Layout.rightAnchor[1] - height - Layout.gap;
            anchor = Graphics.RIGHT;
            iconX = x + this.width - 3;
            textX = iconX - Layout.textPadding - 5;
        }
        // First row centre is three quarters of a row below the header; with header 20 and row 16
        // that is y + 32, which leaves the remaining quarter row of margin above the bottom.
        firstRowY = y + rowHeight + (int)(Layout.rowHeight * 0.75);
        // Widening happens after iconX and textX are set, so the extra strip is on the right edge
        // and does not shift the row content.
        if (scrollable) {
            this.width += Layout.scrollbarWidth;
        }
    }
    
    public final void paint(final Graphics graphics) {
        // The patterned background is drawn before the clip is narrowed; the white fill then
        // covers the popup area itself.
        UiPainter.drawTiledPattern(graphics, x, y, width, height);
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, width + 1, height + 1);
        UiPainter.drawGradientHeader(graphics, 0, y, width + 1, Layout.headerHeight);
        // The title is shortened again to fit the popup width minus 6 pixels of margin.
        final String shownTitle = AppUtil.truncateText(title.toUpperCase(), width - 6, Fonts.headerFont, 3);
        // The title is drawn twice, black and then white one pixel lower and to the right, which
        // gives it a drop shadow.
        UiPainter.drawText(graphics, shownTitle, x + (width >> 1) - 1, y + (rowHeight >> 1) - 1, Fonts.headerFont, 0, Graphics.HCENTER);
        UiPainter.drawText(graphics, shownTitle, x + (width >> 1), y + (rowHeight >> 1), Fonts.headerFont, 0xffffff, Graphics.HCENTER);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        if (itemLabels != null) {
            // This local y walks down the rows; outside this block y refers to the popup's top
            // again.
            int y = firstRowY;
            endIndex = topIndex + visibleRows;
            for (int i = topIndex; i < endIndex; ++i) {
                // The selected row gets a black band centred on the row's y, so its enabled text
                // is drawn in white instead of dark grey.
                if (i == selectedIndex) {
                    graphics.setColor(0);
                    graphics.fillRect(x + 1, y - (Layout.rowHeight >> 1), width - 1, Layout.rowHeight);
                    graphics.drawImage(itemIcons[i], iconX, y, anchor | Graphics.VCENTER);
                    graphics.drawImage(itemImages[i], iconX, y, anchor | Graphics.VCENTER);
                    if (itemEnabled[i]) {
                        UiPainter.drawText(graphics, itemLabels[i], textX, y, Fonts.optionFont, 0xffffff, anchor);
                    }
                    else {
                        // Disabled rows are drawn white one pixel offset and then grey on top,
                        // which gives an embossed, inactive look.
                        UiPainter.drawText(graphics, itemLabels[i], textX + 1, y + 1, Fonts.optionFont, 0xffffff, anchor);
                        UiPainter.drawText(graphics, itemLabels[i], textX, y, Fonts.optionFont, 0x999999, anchor);
                    }
                }
                else {
                    graphics.drawImage(itemIcons[i], iconX, y, anchor | Graphics.VCENTER);
                    graphics.drawImage(itemImages[i], iconX, y, anchor | Graphics.VCENTER);
                    if (itemEnabled[i]) {
                        UiPainter.drawText(graphics, itemLabels[i], textX, y, Fonts.optionFont, 0x333333, anchor);
                    }
                    else {
                        UiPainter.drawText(graphics, itemLabels[i], textX + 1, y + 1, Fonts.optionFont, 0xffffff, anchor);
                        UiPainter.drawText(graphics, itemLabels[i], textX, y, Fonts.optionFont, 0x999999, anchor);
                    }
                }
                y += Layout.rowHeight;
            }
        }
        if (scrollable) {
            // With alignment 0 the bar sits at the right edge, inside the width that layout added
            // for it.
            int barX = x;
            if (alignment == 0) {
                barX += width - Layout.scrollbarWidth;
            }
            UiPainter.drawVerticalBar(graphics, barX, y + rowHeight, height - rowHeight, visibleRows, topIndex, itemCount);
        }
        // The clip is reset to the whole screen before the soft-key labels are drawn, because they
        // lie outside the popup.
        graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        this.drawLabels(graphics);
    }
    
    /**
     * Both soft keys confirm the selection.
     */
    final void onRightSoftKey() {
        this.onLeftSoftKey();
    }
    
    /**
     * Moves the selection up one row, scrolling the window when the selection is already at its
     * top; from the first row it wraps to the last. Returns false only when there are no labels.
     */
    final boolean moveUp() {
        if (itemLabels != null) {
            if (selectedIndex > 0) {
                --selectedIndex;
                // The window scrolls only when the selection is at the top of the window and rows
                // are hidden above it; otherwise the selection moves within the window.
                if (visibleOffset == 0 && topIndex > 0) {
                    --topIndex;
                }
                else {
                    --visibleOffset;
                }
            }
            else {
                // Wrap to the end shows the last full page; e.g. 8 items with 5 rows gives
                // topIndex 3, visibleOffset 4, selectedIndex 7.
                selectedIndex = itemCount - 1;
                visibleOffset = visibleRows - 1;
                topIndex = itemCount - visibleRows;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Mirror of moveUp: the selection moves down within the window until its last slot, then the
     * window scrolls; from the last item it wraps back to the top.
     */
    final boolean moveDown() {
        if (itemLabels != null) {
            if (selectedIndex < itemCount - 1) {
                ++selectedIndex;
                if (visibleOffset < visibleRows - 1) {
                    ++visibleOffset;
                }
                else {
                    ++topIndex;
                }
            }
            else {
                selectedIndex = 0;
                topIndex = 0;
                visibleOffset = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns a new array of label, icon and overlay image for an action code, or null for an
     * unknown code. Several cases read AppStore.currentItem, so they need a current item of the
     * matching kind.
     */
    public static Object[] getItemData(final short code) {
        final Object[] data = new Object[3];
        switch (code) {
            case 19: {
                data[0] = Resources.deleteAllLabel;
                data[1] = Images.deleteIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 16: {
                data[0] = Resources.deleteLabel;
                data[1] = Images.deleteIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 47: {
                data[0] = Resources.removeLabel;
                data[1] = Images.deleteIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 37: {
                data[0] = Resources.deleteMsgLabel;
                data[1] = Images.deleteIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 38: {
                data[0] = Resources.deleteAllMsgLabel;
                data[1] = Images.deleteIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 10: {
                data[0] = Resources.sendLabel;
                // An item with feed ids uses a colour image keyed by its first feed id if one is
                // loaded, and otherwise a feed pin for its category; an item without feed ids uses
                // a location pin for its category.
                if (((ItemData)AppStore.currentItem).feedIds.length > 0) {
                    if (Images.colorImages.containsKey(((ItemData)AppStore.currentItem).feedIds[0])) {
                        data[1] = (Image)Images.colorImages.get(((ItemData)AppStore.currentItem).feedIds[0]);
                    }
                    else {
                        data[1] = Images.rssPins[((ItemData)AppStore.currentItem).category];
                    }
                }
                else {
                    data[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                }
                // Items of type 3 get the friend overlay; all other items get the empty overlay.
                data[2] = ((AppStore.currentItem.type == 3) ? Images.friendOverlay : Images.emptyOverlay);
                return data;
            }
            case 18: {
                data[0] = Resources.makePublicLabel;
                data[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                data[2] = Images.statusOverlay;
                return data;
            }
            case 5: {
                data[0] = Resources.saveLocationHereLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.addOverlay;
                return data;
            }
            case 17: {
                data[0] = Resources.newLocationLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.addOverlay;
                return data;
            }
            case 1: {
                data[0] = Resources.goToLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.arrowRightOverlay;
                return data;
            }
            case 11: {
                data[0] = Resources.sendLabel;
                data[1] = Images.locationPins[0];
                data[2] = (AppStore.currentItem.type == 3) ? Images.friendOverlay : Images.emptyOverlay;
                return data;
            }
            case 9: {
                data[0] = Resources.sendLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 29: {
                data[0] = Resources.editAddressLabel;
                data[1] = Images.locationPins[2];
                data[2] = Images.currentOverlay;
                return data;
            }
            case 21: {
                data[0] = Resources.favLabel;
                data[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                data[2] = Images.friendOverlay;
                return data;
            }
            case 22: {
                data[0] = Resources.saveLocLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.addOverlay;
                return data;
            }
            case 30: {
                data[0] = Resources.editCategoryLabel;
                data[1] = Images.locationPins[4];
                data[2] = Images.editOverlay;
                return data;
            }
            case 0: {
                data[0] = Resources.zoomMenuLabel;
                data[1] = Images.zoomIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 23: {
                data[0] = Resources.showOnMapLabel;
                data[1] = Images.mapMenuIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 12: {
                data[0] = Resources.sendMessageLabel;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.editOverlay;
                return data;
            }
            case 25: {
                data[0] = Resources.commentTitle;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.editOverlay;
                return data;
            }
            case 26: {
                data[0] = Resources.editDescriptionLabel;
                data[1] = Images.locationPins[0];
                data[2] = Images.editOverlay;
                return data;
            }
            case 33: {
                data[0] = Resources.readLabel;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 34: {
                data[0] = Resources.photoLabel;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.editOverlay;
                return data;
            }
            case 27: {
                data[0] = Resources.editProfileOptionLabel;
                data[1] = Images.userOnlineIcon;
                data[2] = Images.statusOverlay;
                return data;
            }
            case 31: {
                data[0] = Resources.friendsLabel;
                data[1] = Images.userOnlineIcon;
                data[2] = Images.statusOverlay;
                return data;
            }
            case 28: {
                data[0] = Resources.editInterestsLabel;
                data[1] = Images.userOnlineIcon;
                data[2] = Images.statusOverlay;
                return data;
            }
            case 13: {
                data[0] = Resources.callLabel;
                data[1] = Images.callIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 15: {
                data[0] = Resources.blockLabel;
                data[1] = Images.onlineIcon;
                data[2] = Images.blockedSelectedOverlay;
                return data;
            }
            case 14: {
                data[0] = Resources.unblockLabel;
                data[1] = Images.onlineIcon;
                data[2] = Images.blockedSelectedOverlay;
                return data;
            }
            case 35: {
                data[0] = Resources.replyLabel;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.arrowLeftOverlay;
                return data;
            }
            case 46: {
                data[0] = Resources.takePhotoLabel;
                data[1] = Images.smileyImages[28];
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 48: {
                data[0] = Resources.setAvatarLabel;
                data[1] = Images.smileyImages[28];
                data[2] = Images.friendOverlay;
                return data;
            }
            case 36: {
                data[0] = Resources.forwardLabel;
                data[1] = Images.noUnreadMessagesIcon;
                data[2] = Images.arrowRightOverlay;
                return data;
            }
            case 8: {
                data[0] = Resources.sendLabel;
                data[1] = Images.onlineIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 2: {
                data[0] = Resources.goToBuddyLabel;
                data[1] = Images.onlineIcon;
                data[2] = Images.arrowRightOverlay;
                return data;
            }
            // Both codes share one label and icon, but handleAction runs different threads for
            // them.
            case 4:
            case 20: {
                data[0] = Resources.setMyLocationLabel;
                data[1] = Images.meIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 7: {
                data[0] = Resources.mapHelpLabel;
                data[1] = Images.mapMenuIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 32: {
                data[0] = Resources.inviteLabel;
                data[1] = Images.onlineIcon;
                data[2] = Images.addOverlay;
                return data;
            }
            case 24: {
                data[0] = Resources.setupWizardLabel;
                data[1] = Images.settingsIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 42: {
                data[0] = Resources.resizeLabel;
                data[1] = Images.refreshIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 41: {
                data[0] = Resources.cropLabel;
                data[1] = Images.zoomIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 43: {
                data[0] = Resources.uploadLabel;
                data[1] = Images.messageIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 3: {
                data[0] = Resources.searchMenuLabel;
                data[1] = Images.zoomIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 44: {
                data[0] = Resources.zoomOutLabel;
                data[1] = Images.zoomIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 45: {
                data[0] = Resources.sizeLabel;
                data[1] = Images.zoomIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 55: {
                data[0] = Resources.uploadOptionLabel;
                data[1] = Images.settingsIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 39: {
                data[0] = Resources.takeProfilePhotoLabel;
                data[1] = Images.smileyImages[28];
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 40: {
                data[0] = Resources.selectSizeLabel;
                data[1] = Images.meIcon;
                data[2] = Images.emptyOverlay;
                return data;
            }
            case 6: {
                data[0] = Resources.mapFilterLabel;
                data[1] = Images.viewablePublicMapItemsIcon;
                data[2] = Images.statusOverlay;
                return data;
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Hiding the popup clears it from the controller.
     */
    public final void onHide() {
        controller.clearPopup();
    }
    
    /**
     * Disabled rows ignore the key. An enabled row runs its action before the popup is cleared and
     * the screens are refreshed, so the action sees the current state while the popup is still up.
     */
    public final void onLeftSoftKey() {
        if (selectedIndex >= 0 && itemEnabled[selectedIndex]) {
            handleAction(controller, itemCodes[selectedIndex]);
            controller.clearPopup();
            controller.refreshScreens();
        }
    }
    
    /**
     * Runs the action for a code: most codes switch to a numbered screen, start a worker thread or
     * set a mode, and some record an analytics event first. Codes with no case do nothing.
     */
    public static void handleAction(final MainCanvas app, final short action) {
        // Without a session these actions only show an error
        if (AppStore.sessionId == null) {
            switch (action) {
                case 64:
                case 54:
                case 52:
                case 50:
                case 48:
                case 14:
                case 15:
                case 38:
                case 37:
                case 35:
                case 36:
                case 34:
                case 33:
                case 47:
                case 39:
                case 12:
                case 18:
                case 32:
                case 19:
                case 25:
                case 24:
                case 22:
                case 16:
                case 5:
                case 17:
                case 30:
                case 27:
                case 46:
                case 49:
                case 51:
                case 31:
                case 26:
                case 53: {
                    // A guest session gets the offline message; any other session-less state gets
                    // the no-connection message.
                    if (AppStore.guestSession) {
                        app.showAlert(Resources.offlineMessage, Resources.errorTitle);
                        return;
                    }
                    app.showAlert(Resources.noConnectionMessage, Resources.errorTitle);
                    return;
                }
            }
        }
        switch (action) {
            case 0: {
                MapRenderer.restartTimer();
                break;
            }
            case 1: {
                app.switchScreen((short)121);
                break;
            }
            case 2: {
                app.switchScreen((short)122);
                break;
            }
            case 3: {
                app.switchScreen((short)308);
                break;
            }
            case 4: {
                new SetLocationToMapCenterThread(app).start();
                break;
            }
            case 5: {
                LocationService.pushPositionToWorld();
                // Stores a new item at the map centre with type 3 as the current location before
                // the alert for screen 305 is shown.
                AppStore.currentLocation = new ItemData(new Integer(0), "", MapRenderer.centerLat, MapRenderer.centerLon, 3);
                app.showAlertKind(Resources.locationText, Resources.locationTitle, (short)305, true);
                break;
            }
            case 6: {
                app.switchScreen((short)112);
                break;
            }
            case 7: {
                Analytics.trackEvent("MapHelp");
                app.showInfo(Resources.helpText, Resources.helpTitle);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11: {
                // Basic-type items are checked for privacy: one's own profile, privacy 0, or
                // privacy 1 on a type 1 item opens screen 101, and every other case shows the
                // blocked alert. Non-basic items always open screen 101.
                if (MapObject.isBasicType(AppStore.currentItem.type)) {
                    final Waypoint profile;
                    if ((profile = (Waypoint)AppStore.currentItem).id == AppStore.account.id) {
                        app.switchScreen((short)101);
                    }
                    else if (profile.privacy != 0) {
                        if (profile.privacy != 1) {
                            if (profile.privacy != 2) {
                                app.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                            }
                            else {
                                app.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                            }
                        }
                        else if (profile.type == 1) {
                            app.switchScreen((short)101);
                        }
                        else {
                            app.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                        }
                    }
                    else {
                        app.switchScreen((short)101);
                    }
                }
                else {
                    app.switchScreen((short)101);
                }
                break;
            }
            case 12: {
                Analytics.trackEvent("SendMsgToUser");
                // The recipient is set from the current item's id and name before the compose
                // screen opens in mode 0.
                AppStore.recipientIds = (AppStore.currentItem).id.toString();
                AppStore.recipientNames = AppStore.currentItem.name;
                ChatSender.mode = 0;
                app.switchScreen((short)303);
                break;
            }
            case 13: {
                Analytics.trackEvent("CallFriend");
                try {
                    // A missing, empty or literal "null" number shows an error and returns without
                    // breaking; otherwise the platform is asked to dial it, and any exception is
                    // dropped.
                    if (AppStore.currentItem.note == null || AppStore.currentItem.note.length() <= 0 || AppStore.currentItem.note.equals("null")) {
                        app.showAlert(Resources.callErrorMessage, Resources.errorTitle);
                        return;
                    }
                    app.nulaz.platformRequest("tel:" + AppStore.currentItem.note);
                    break;
                }
                catch (Exception ex) {
                    break;
                }
            }
            case 14:
            case 15: {
                Analytics.trackEvent("Block/Unblock");
                new Thread(new FriendshipTask(app)).start();
                break;
            }
            case 16: {
                app.switchScreen((short)205);
                break;
            }
            case 17: {
                app.switchScreen((short)304);
                break;
            }
            case 18: {
                app.switchScreen((short)210);
                break;
            }
            case 19: {
                app.switchScreen((short)206);
                break;
            }
            case 20: {
                new SetLocationThread(app).start();
                break;
            }
            case 21: {
                Analytics.trackEvent("AddFavLoc");
                app.switchScreen((short)211);
                break;
            }
            case 22: {
                LocationSaveForm.isGeoMode = true;
                app.switchScreen((short)305);
                break;
            }
            case 23: {
                Analytics.trackEvent("ShowOnMap");
                if (AppStore.currentItem.type == 0) {
                    app.closeSubAndRefresh();
                }
                LocationService.setTarget((AppStore.currentItem).longitude, (AppStore.currentItem).latitude);
                app.switchScreen((short)6);
                break;
            }
            case 24: {
                app.switchScreen((short)217);
                break;
            }
            case 25: {
                app.switchScreen((short)315);
                break;
            }
            case 26: {
                app.switchScreen((short)316);
                break;
            }
            case 27: {
                app.switchScreen((short)311);
                break;
            }
            case 28: {
                app.switchScreen((short)312);
                break;
            }
            case 29: {
                app.switchScreen((short)314);
                break;
            }
            case 30: {
                app.switchScreen((short)313);
                break;
            }
            case 31: {
                app.switchScreen((short)109);
                break;
            }
            case 32: {
                new AddFriendThread(app).start();
                break;
            }
            case 33: {
                Analytics.trackEvent("ReadMsg");
                app.switchScreen((short)105);
                break;
            }
            case 34: {
                final Hashtable params;
                (params = new Hashtable()).put("Action", StringTables.messageActions[0]);
                Analytics.trackEvent("SendMsg", params);
                ChatSender.mode = 0;
                app.switchScreen((short)106);
                break;
            }
            case 35: {
                final Hashtable params;
                (params = new Hashtable()).put("Action", StringTables.messageActions[1]);
                Analytics.trackEvent("SendMsg", params);
                ChatSender.mode = 2;
                app.switchScreen((short)303);
                break;
            }
            case 36: {
                final Hashtable params;
                (params = new Hashtable()).put("Action", StringTables.messageActions[2]);
                Analytics.trackEvent("SendMsg", params);
                ChatSender.mode = 1;
                app.switchScreen((short)106);
                break;
            }
            case 37: {
                Analytics.trackEvent("DeleteMsg");
                app.switchScreen((short)207);
                break;
            }
            case 38: {
                Analytics.trackEvent("DeleteAllMsg");
                app.switchScreen((short)208);
                break;
            }
            case 39: {
                // The capture screen opens only when no snapshot bytes are held; otherwise the
                // camera alert is shown, after the overlay is closed.
                if (Images.snapshotBytes == null) {
                    PhotoUploader.uploadMode = 0;
                    app.switchScreen((short)401);
                    break;
                }
                app.closeOverlay();
                app.showAlert(Resources.noCameraMessage, Resources.cameraTitle);
                break;
            }
            // Codes 40 to 42 only set the zoom view's mode to 0, 1 or 2.
            case 40: {
                ZoomView.mode = 0;
                break;
            }
            case 41: {
                ZoomView.mode = 1;
                break;
            }
            case 42: {
                ZoomView.mode = 2;
                break;
            }
            case 43: {
                Analytics.trackEvent("PicUpload");
                // The labelled block lets the non-zero upload mode skip the "uploading" status and
                // fall through to the "upload done" status. Mode 0 shows "uploading" and leaves
                // the case.
                startUpload: {
                    // A non-zero size renders a square upload image of that side: black fill, then
                    // the current image drawn shifted by the zoom position minus the pan. Size 0
                    // uploads the snapshot unchanged.
                    if (ZoomView.SIZES[ZoomView.sizeIndex] != 0) {
                        final Graphics graphics;
                        (graphics = (ZoomView.uploadImage = Image.createImage(ZoomView.SIZES[ZoomView.sizeIndex], ZoomView.SIZES[ZoomView.sizeIndex])).getGraphics()).setColor(0);
                        graphics.fillRect(0, 0, ZoomView.SIZES[ZoomView.sizeIndex], ZoomView.SIZES[ZoomView.sizeIndex]);
                        graphics.drawImage(ZoomView.current, AppStore.zoomImageX - ZoomView.panX, AppStore.zoomImageY - ZoomView.panY, Graphics.LEFT | Graphics.TOP);
                    }
                    else {
                        ZoomView.uploadImage = Images.snapshot;
                    }
                    app.refreshScreens();
                    new PhotoUploader(app).start();
                    // The current zoom image is released once the upload thread has been started.
                    ZoomView.current = null;
                    if (PhotoUploader.uploadMode == 0) {
                        app.setStatus(Resources.uploadingMessage, true, true);
                        break;
                    }
                    break startUpload;
                }
                app.setStatus(Resources.uploadDoneMessage, true, true);
                break;
            }
            case 44: {
                // sizeIndex is advanced inside the condition only when it is below the last index,
                // thanks to short-circuit evaluation. If the new size is 0 the mode goes back to
                // 0; e.g. with 4 sizes and sizeIndex 3 nothing changes.
                if (ZoomView.sizeIndex < ZoomView.SIZES.length - 1 && ZoomView.SIZES[++ZoomView.sizeIndex] == 0) {
                    ZoomView.mode = 0;
                    break;
                }
                break;
            }
            case 45: {
                // Steps to the previous size and stops at index 0.
                if (ZoomView.sizeIndex > 0) {
                    --ZoomView.sizeIndex;
                    break;
                }
                break;
            }
            case 46: {
                if (Images.snapshotBytes == null) {
                    Analytics.trackEvent("PicTake");
                    // The album upload mode is used here, while code 39 uses mode 0 before opening
                    // the same capture screen.
                    PhotoUploader.uploadMode = PhotoUploader.albumMode;
                    app.switchScreen((short)401);
                    break;
                }
                app.showAlert(Resources.noCameraMessage, Resources.cameraTitle);
                break;
            }
            case 47: {
                app.switchScreen((short)209);
                break;
            }
            case 48: {
                new PicAvatarThread(app).start();
                break;
            }
            // Codes 49 to 54 start connect or disconnect threads for linked services, except 51,
            // which first asks for confirmation through an alert that leads to screen 309.
            case 49: {
                new FacebookConnectThread(app).start();
                break;
            }
            case 50: {
                new FacebookDisconnectThread(app).start();
                break;
            }
            case 51: {
                app.showAlertKind(Resources.twitterConfirmText, Resources.twitterConfirmTitle, (short)309, false);
                break;
            }
            case 52: {
                new TwitterDisconnectThread(app).start();
                break;
            }
            case 53: {
                new HyvesConnectThread(app).start();
                break;
            }
            case 54: {
                new HyvesDisconnectThread(app).start();
                break;
            }
            case 55: {
                break;
            }
            case 64: {
                app.switchScreen((short)215);
                break;
            }
            case 56: {
                try {
                    final StringBuffer sb = new StringBuffer("https://www.app-host.example/v05/settings/go_to_url");
                    // The query key depends on the current item's kind: li for extended types, ui
                    // for basic types, ei for type 6 and i for the rest. Extended items also add
                    // fi, the feed id of the open feed page, but only when screen 101 is next and
                    // its active page has index 8.
                    if (MapObject.isExtendedType(AppStore.currentItem.type)) {
                        sb.append("?li=");
                        sb.append((AppStore.currentItem).id.intValue());
                        if (app.subScreen != null && app.nextScreenId == 101 && ((TabbedMenuScreen)app.subScreen).getActivePage().index == 8) {
                            sb.append("&fi=");
                            sb.append(String.valueOf(((ItemData)AppStore.currentItem).feedIds[((FeedLocationItem)((TabbedMenuScreen)app.subScreen).getActivePage()).itemIndex].intValue()));
                        }
                    }
                    else if (MapObject.isBasicType(AppStore.currentItem.type)) {
                        sb.append("?ui=");
                        sb.append((AppStore.currentItem).id.intValue());
                    }
                    else if (AppStore.currentItem.type == 6) {
                        sb.append("?ei=");
                        sb.append((AppStore.currentItem).id.intValue());
                    }
                    else {
                        sb.append("?i=");
                        sb.append((AppStore.currentItem).id.intValue());
                    }
                    // The session id is appended last, and any exception while building or opening
                    // the URL is dropped.
                    sb.append("&PHPSESSID=");
                    sb.append(AppStore.sessionId);
                    AppUtil.openUrl(app, sb.toString());
                }
                catch (Exception ex) {}
                break;
            }
        }
    }
}
