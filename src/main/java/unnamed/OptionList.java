package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionList extends BaseCanvas {
    private int alignment;
    private int width;
    private int height;
    private int rowHeight;
    private int x;
    private int y;
    private int anchor;
    private int iconX;
    private int textX;
    private int firstRowY;
    private short[] itemCodes;
    private Image[] itemIcons;
    private Image[] itemImages;
    private boolean[] itemEnabled;
    private String[] itemLabels;
    private int selectedIndex;
    private int topIndex;
    private int visibleOffset;
    private int visibleRows;
    private int itemCount;
    private int endIndex;
    private boolean scrollable;

    public OptionList(final MainCanvas mid, final int alignment, final short[] array, final boolean[] array2, final String s) {
        super(mid);
        this.alignment = 0;
        scrollable = false;
        itemEnabled = new boolean[10];
        topIndex = (selectedIndex = (visibleOffset = 0));
        itemCodes = array;
        if (array2 == null) {
            itemEnabled = new boolean[itemCodes.length];
            for (int length = itemCodes.length, i = 0; i < length; ++i) {
                itemEnabled[i] = true;
            }
        }
        else {
            itemEnabled = array2;
        }
        labels = Resources.popupSelectBackKeys;
        visibleRows = Layout.maxVisibleRows;
        title = AppUtil.truncateText(s, Layout.screenWidth, Fonts.headerFont, 3);
        final int length2 = itemCodes.length;
        itemLabels = new String[length2];
        itemIcons = new Image[length2];
        itemImages = new Image[length2];
        for (int j = 0; j < length2; ++j) {
            final Object[] itemData;
            if ((itemData = getItemData(itemCodes[j])) != null) {
                itemLabels[j] = (String)itemData[0];
                itemIcons[j] = (Image)itemData[1];
                itemImages[j] = (Image)itemData[2];
            }
        }
        itemCount = itemLabels.length;
        this.layout();
    }
    
    public final void initScreen() {
        this.layout();
    }
    
    private void layout() {
        visibleRows = Layout.maxVisibleRows;
        if (itemCount <= visibleRows) {
            visibleRows = itemCount;
        }
        else {
            scrollable = true;
        }
        int width = 0;
        for (int i = 0; i < itemCount; ++i) {
            if (Layout.textPadding + Fonts.optionFont.stringWidth(itemLabels[i]) > width) {
                width = Layout.textPadding + Fonts.optionFont.stringWidth(itemLabels[i]);
            }
        }
        this.width = width + 15;
        rowHeight = Layout.headerHeight;
        height = (int)(rowHeight + (visibleRows + 0.5) * Layout.rowHeight);
        if (alignment == 0) {
            x = Layout.leftAnchor[0];
            y = Layout.leftAnchor[1] - height - Layout.gap;
            anchor = 4;
            iconX = x + 3;
            textX = iconX + Layout.textPadding + 5;
        }
        else {
            x = Layout.rightAnchor[0] - this.width;
            y = Layout.rightAnchor[1] - height - Layout.gap;
            anchor = 8;
            iconX = x + this.width - 3;
            textX = iconX - Layout.textPadding - 5;
        }
        firstRowY = y + rowHeight + (int)(Layout.rowHeight * 0.75);
        if (scrollable) {
            this.width += Layout.scrollbarWidth;
        }
    }
    
    public final void paint(final Graphics graphics) {
        UiPainter.drawTiledPattern(graphics, x, y, width, height);
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width + 1, height + 1);
        UiPainter.drawGradientHeader(graphics, 0, y, width + 1, Layout.headerHeight);
        final String truncateText = AppUtil.truncateText(title.toUpperCase(), width - 6, Fonts.headerFont, 3);
        UiPainter.drawText(graphics, truncateText, x + (width >> 1) - 1, y + (rowHeight >> 1) - 1, Fonts.headerFont, 0, 1);
        UiPainter.drawText(graphics, truncateText, x + (width >> 1), y + (rowHeight >> 1), Fonts.headerFont, 16777215, 1);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        if (itemLabels != null) {
            final Graphics graphics2 = graphics;
            int y = firstRowY;
            endIndex = topIndex + visibleRows;
            for (int i = topIndex; i < endIndex; ++i) {
                if (i == selectedIndex) {
                    graphics2.setColor(0);
                    graphics2.fillRect(x + 1, y - (Layout.rowHeight >> 1), width - 1, Layout.rowHeight);
                    graphics2.drawImage(itemIcons[i], iconX, y, anchor | 0x2);
                    graphics2.drawImage(itemImages[i], iconX, y, anchor | 0x2);
                    if (itemEnabled[i]) {
                        UiPainter.drawText(graphics2, itemLabels[i], textX, y, Fonts.optionFont, 16777215, anchor);
                    }
                    else {
                        UiPainter.drawText(graphics2, itemLabels[i], textX + 1, y + 1, Fonts.optionFont, 16777215, anchor);
                        UiPainter.drawText(graphics2, itemLabels[i], textX, y, Fonts.optionFont, 10066329, anchor);
                    }
                }
                else {
                    graphics2.drawImage(itemIcons[i], iconX, y, anchor | 0x2);
                    graphics2.drawImage(itemImages[i], iconX, y, anchor | 0x2);
                    if (itemEnabled[i]) {
                        UiPainter.drawText(graphics2, itemLabels[i], textX, y, Fonts.optionFont, 3355443, anchor);
                    }
                    else {
                        UiPainter.drawText(graphics2, itemLabels[i], textX + 1, y + 1, Fonts.optionFont, 16777215, anchor);
                        UiPainter.drawText(graphics2, itemLabels[i], textX, y, Fonts.optionFont, 10066329, anchor);
                    }
                }
                y += Layout.rowHeight;
            }
        }
        if (scrollable) {
            int n = x;
            if (alignment == 0) {
                n += width - Layout.scrollbarWidth;
            }
            UiPainter.drawVerticalBar(graphics, n, y + rowHeight, height - rowHeight, visibleRows, topIndex, itemCount);
        }
        graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        this.drawLabels(graphics);
    }
    
    final void onRightSoftKey() {
        this.onLeftSoftKey();
    }
    
    final boolean moveUp() {
        if (itemLabels != null) {
            if (selectedIndex > 0) {
                --selectedIndex;
                if (visibleOffset == 0 && topIndex > 0) {
                    --topIndex;
                }
                else {
                    --visibleOffset;
                }
            }
            else {
                selectedIndex = itemCount - 1;
                visibleOffset = visibleRows - 1;
                topIndex = itemCount - visibleRows;
            }
            return true;
        }
        return false;
    }
    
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
    
    public static Object[] getItemData(final short n) {
        final Object[] array = new Object[3];
        switch (n) {
            case 19: {
                array[0] = Resources.deleteAllLabel;
                array[1] = Images.deleteIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 16: {
                array[0] = Resources.deleteLabel;
                array[1] = Images.deleteIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 47: {
                array[0] = Resources.removeLabel;
                array[1] = Images.deleteIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 37: {
                array[0] = Resources.deleteMsgLabel;
                array[1] = Images.deleteIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 38: {
                array[0] = Resources.deleteAllMsgLabel;
                array[1] = Images.deleteIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 10: {
                array[0] = Resources.sendLabel;
                if (((ItemData)AppStore.currentItem).feedIds.length > 0) {
                    if (Images.colorImages.containsKey(((ItemData)AppStore.currentItem).feedIds[0])) {
                        array[1] = (Image)Images.colorImages.get(((ItemData)AppStore.currentItem).feedIds[0]);
                    }
                    else {
                        array[1] = Images.rssPins[((ItemData)AppStore.currentItem).category];
                    }
                }
                else {
                    array[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                }
                array[2] = ((AppStore.currentItem.type == 3) ? Images.friendOverlay : Images.emptyOverlay);
                return array;
            }
            case 18: {
                array[0] = Resources.makePublicLabel;
                array[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                array[2] = Images.statusOverlay;
                return array;
            }
            case 5: {
                array[0] = Resources.saveLocationHereLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.addOverlay;
                return array;
            }
            case 17: {
                array[0] = Resources.newLocationLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.addOverlay;
                return array;
            }
            case 1: {
                array[0] = Resources.goToLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.arrowRightOverlay;
                return array;
            }
            case 11: {
                array[0] = Resources.sendLabel;
                array[1] = Images.locationPins[0];
                array[2] = (AppStore.currentItem.type == 3) ? Images.friendOverlay : Images.emptyOverlay;
                return array;
            }
            case 9: {
                array[0] = Resources.sendLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 29: {
                array[0] = Resources.editAddressLabel;
                array[1] = Images.locationPins[2];
                array[2] = Images.currentOverlay;
                return array;
            }
            case 21: {
                array[0] = Resources.favLabel;
                array[1] = Images.locationPins[((ItemData)AppStore.currentItem).category];
                array[2] = Images.friendOverlay;
                return array;
            }
            case 22: {
                array[0] = Resources.saveLocLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.addOverlay;
                return array;
            }
            case 30: {
                array[0] = Resources.editCategoryLabel;
                array[1] = Images.locationPins[4];
                array[2] = Images.editOverlay;
                return array;
            }
            case 0: {
                array[0] = Resources.zoomMenuLabel;
                array[1] = Images.zoomIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 23: {
                array[0] = Resources.showOnMapLabel;
                array[1] = Images.mapMenuIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 12: {
                array[0] = Resources.sendMessageLabel;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.editOverlay;
                return array;
            }
            case 25: {
                array[0] = Resources.commentTitle;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.editOverlay;
                return array;
            }
            case 26: {
                array[0] = Resources.editDescriptionLabel;
                array[1] = Images.locationPins[0];
                array[2] = Images.editOverlay;
                return array;
            }
            case 33: {
                array[0] = Resources.readLabel;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 34: {
                array[0] = Resources.photoLabel;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.editOverlay;
                return array;
            }
            case 27: {
                array[0] = Resources.editProfileOptionLabel;
                array[1] = Images.userOnlineIcon;
                array[2] = Images.statusOverlay;
                return array;
            }
            case 31: {
                array[0] = Resources.friendsLabel;
                array[1] = Images.userOnlineIcon;
                array[2] = Images.statusOverlay;
                return array;
            }
            case 28: {
                array[0] = Resources.editInterestsLabel;
                array[1] = Images.userOnlineIcon;
                array[2] = Images.statusOverlay;
                return array;
            }
            case 13: {
                array[0] = Resources.callLabel;
                array[1] = Images.callIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 15: {
                array[0] = Resources.blockLabel;
                array[1] = Images.onlineIcon;
                array[2] = Images.blockedSelectedOverlay;
                return array;
            }
            case 14: {
                array[0] = Resources.unblockLabel;
                array[1] = Images.onlineIcon;
                array[2] = Images.blockedSelectedOverlay;
                return array;
            }
            case 35: {
                array[0] = Resources.replyLabel;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.arrowLeftOverlay;
                return array;
            }
            case 46: {
                array[0] = Resources.takePhotoLabel;
                array[1] = Images.smileyImages[28];
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 48: {
                array[0] = Resources.setAvatarLabel;
                array[1] = Images.smileyImages[28];
                array[2] = Images.friendOverlay;
                return array;
            }
            case 36: {
                array[0] = Resources.forwardLabel;
                array[1] = Images.noUnreadMessagesIcon;
                array[2] = Images.arrowRightOverlay;
                return array;
            }
            case 8: {
                array[0] = Resources.sendLabel;
                array[1] = Images.onlineIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 2: {
                array[0] = Resources.goToBuddyLabel;
                array[1] = Images.onlineIcon;
                array[2] = Images.arrowRightOverlay;
                return array;
            }
            case 4:
            case 20: {
                array[0] = Resources.setMyLocationLabel;
                array[1] = Images.meIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 7: {
                array[0] = Resources.mapHelpLabel;
                array[1] = Images.mapMenuIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 32: {
                array[0] = Resources.inviteLabel;
                array[1] = Images.onlineIcon;
                array[2] = Images.addOverlay;
                return array;
            }
            case 24: {
                array[0] = Resources.setupWizardLabel;
                array[1] = Images.settingsIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 42: {
                array[0] = Resources.resizeLabel;
                array[1] = Images.refreshIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 41: {
                array[0] = Resources.cropLabel;
                array[1] = Images.zoomIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 43: {
                array[0] = Resources.uploadLabel;
                array[1] = Images.messageIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 3: {
                array[0] = Resources.searchMenuLabel;
                array[1] = Images.zoomIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 44: {
                array[0] = Resources.zoomOutLabel;
                array[1] = Images.zoomIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 45: {
                array[0] = Resources.sizeLabel;
                array[1] = Images.zoomIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 55: {
                array[0] = Resources.uploadOptionLabel;
                array[1] = Images.settingsIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 39: {
                array[0] = Resources.takeProfilePhotoLabel;
                array[1] = Images.smileyImages[28];
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 40: {
                array[0] = Resources.selectSizeLabel;
                array[1] = Images.meIcon;
                array[2] = Images.emptyOverlay;
                return array;
            }
            case 6: {
                array[0] = Resources.mapFilterLabel;
                array[1] = Images.viewablePublicMapItemsIcon;
                array[2] = Images.statusOverlay;
                return array;
            }
            default: {
                return null;
            }
        }
    }
    
    public final void onHide() {
        controller.clearPopup();
    }
    
    public final void onLeftSoftKey() {
        if (selectedIndex >= 0 && itemEnabled[selectedIndex]) {
            handleAction(controller, itemCodes[selectedIndex]);
            controller.clearPopup();
            controller.refreshScreens();
        }
    }
    
    public static void handleAction(final MainCanvas appMidlet, final short n) {
        // Without a session these actions only show an error
        if (AppStore.sessionId == null) {
            switch (n) {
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
                    if (AppStore.guestSession) {
                        appMidlet.showAlert(Resources.offlineMessage, Resources.errorTitle);
                        return;
                    }
                    appMidlet.showAlert(Resources.noConnectionMessage, Resources.errorTitle);
                    return;
                }
            }
        }
        switch (n) {
            case 0: {
                MapRenderer.restartTimer();
                break;
            }
            case 1: {
                appMidlet.switchScreen((short)121);
                break;
            }
            case 2: {
                appMidlet.switchScreen((short)122);
                break;
            }
            case 3: {
                appMidlet.switchScreen((short)308);
                break;
            }
            case 4: {
                new SetLocationToMapCenterThread(appMidlet).start();
                break;
            }
            case 5: {
                LocationService.pushPositionToWorld();
                AppStore.currentLocation = new ItemData(new Integer(0), "", MapRenderer.centerLat, MapRenderer.centerLon, 3);
                appMidlet.showAlertKind(Resources.locationText, Resources.locationTitle, (short)305, true);
                break;
            }
            case 6: {
                appMidlet.switchScreen((short)112);
                break;
            }
            case 7: {
                Analytics.trackEvent("MapHelp");
                appMidlet.showInfo(Resources.helpText, Resources.helpTitle);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11: {
                if (MapObject.isBasicType(AppStore.currentItem.type)) {
                    final Waypoint profile;
                    if ((profile = (Waypoint)AppStore.currentItem).id == ((Waypoint)AppStore.account).id) {
                        appMidlet.switchScreen((short)101);
                    }
                    else if (profile.privacy != 0) {
                        if (profile.privacy != 1) {
                            if (profile.privacy != 2) {
                                appMidlet.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                            }
                            else {
                                appMidlet.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                            }
                        }
                        else if (profile.type == 1) {
                            appMidlet.switchScreen((short)101);
                        }
                        else {
                            appMidlet.showAlert(Resources.sendBlockedMessage, Resources.errorTitle);
                        }
                    }
                    else {
                        appMidlet.switchScreen((short)101);
                    }
                }
                else {
                    appMidlet.switchScreen((short)101);
                }
                break;
            }
            case 12: {
                Analytics.trackEvent("SendMsgToUser");
                AppStore.recipientIds = ((MapObject)AppStore.currentItem).id.toString();
                AppStore.recipientNames = AppStore.currentItem.name;
                ChatSender.mode = 0;
                appMidlet.switchScreen((short)303);
                break;
            }
            case 13: {
                Analytics.trackEvent("CallFriend");
                try {
                    if (AppStore.currentItem.note == null || AppStore.currentItem.note.length() <= 0 || AppStore.currentItem.note.equals("null")) {
                        appMidlet.showAlert(Resources.callErrorMessage, Resources.errorTitle);
                        return;
                    }
                    appMidlet.nulaz.platformRequest("tel:" + AppStore.currentItem.note);
                    break;
                }
                catch (Exception ex) {
                    break;
                }
            }
            case 14:
            case 15: {
                Analytics.trackEvent("Block/Unblock");
                new Thread(new FriendshipTask(appMidlet)).start();
                break;
            }
            case 16: {
                appMidlet.switchScreen((short)205);
                break;
            }
            case 17: {
                appMidlet.switchScreen((short)304);
                break;
            }
            case 18: {
                appMidlet.switchScreen((short)210);
                break;
            }
            case 19: {
                appMidlet.switchScreen((short)206);
                break;
            }
            case 20: {
                new SetLocationThread(appMidlet).start();
                break;
            }
            case 21: {
                Analytics.trackEvent("AddFavLoc");
                appMidlet.switchScreen((short)211);
                break;
            }
            case 22: {
                LocationSaveForm.isGeoMode = true;
                appMidlet.switchScreen((short)305);
                break;
            }
            case 23: {
                Analytics.trackEvent("ShowOnMap");
                if (AppStore.currentItem.type == 0) {
                    appMidlet.closeSubAndRefresh();
                }
                LocationService.setTarget(((MapObject)AppStore.currentItem).longitude, ((MapObject)AppStore.currentItem).latitude);
                appMidlet.switchScreen((short)6);
                break;
            }
            case 24: {
                appMidlet.switchScreen((short)217);
                break;
            }
            case 25: {
                appMidlet.switchScreen((short)315);
                break;
            }
            case 26: {
                appMidlet.switchScreen((short)316);
                break;
            }
            case 27: {
                appMidlet.switchScreen((short)311);
                break;
            }
            case 28: {
                appMidlet.switchScreen((short)312);
                break;
            }
            case 29: {
                appMidlet.switchScreen((short)314);
                break;
            }
            case 30: {
                appMidlet.switchScreen((short)313);
                break;
            }
            case 31: {
                appMidlet.switchScreen((short)109);
                break;
            }
            case 32: {
                new AddFriendThread(appMidlet).start();
                break;
            }
            case 33: {
                Analytics.trackEvent("ReadMsg");
                appMidlet.switchScreen((short)105);
                break;
            }
            case 34: {
                final Hashtable<String, String> hashtable;
                (hashtable = new Hashtable<String, String>()).put("Action", StringTables.messageActions[0]);
                Analytics.trackEvent("SendMsg", hashtable);
                ChatSender.mode = 0;
                appMidlet.switchScreen((short)106);
                break;
            }
            case 35: {
                final Hashtable<String, String> hashtable;
                (hashtable = new Hashtable<String, String>()).put("Action", StringTables.messageActions[1]);
                Analytics.trackEvent("SendMsg", hashtable);
                ChatSender.mode = 2;
                appMidlet.switchScreen((short)303);
                break;
            }
            case 36: {
                final Hashtable<String, String> hashtable;
                (hashtable = new Hashtable<String, String>()).put("Action", StringTables.messageActions[2]);
                Analytics.trackEvent("SendMsg", hashtable);
                ChatSender.mode = 1;
                appMidlet.switchScreen((short)106);
                break;
            }
            case 37: {
                Analytics.trackEvent("DeleteMsg");
                appMidlet.switchScreen((short)207);
                break;
            }
            case 38: {
                Analytics.trackEvent("DeleteAllMsg");
                appMidlet.switchScreen((short)208);
                break;
            }
            case 39: {
                if (Images.snapshotBytes == null) {
                    PhotoUploader.uploadMode = 0;
                    appMidlet.switchScreen((short)401);
                    break;
                }
                appMidlet.closeOverlay();
                appMidlet.showAlert(Resources.noCameraMessage, Resources.cameraTitle);
                break;
            }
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
                startUpload: {
                    if (ZoomView.SIZES[ZoomView.sizeIndex] != 0) {
                        final Graphics graphics;
                        (graphics = (ZoomView.uploadImage = Image.createImage(ZoomView.SIZES[ZoomView.sizeIndex], ZoomView.SIZES[ZoomView.sizeIndex])).getGraphics()).setColor(0);
                        graphics.fillRect(0, 0, ZoomView.SIZES[ZoomView.sizeIndex], ZoomView.SIZES[ZoomView.sizeIndex]);
                        graphics.drawImage(ZoomView.current, AppStore.zoomImageX - ZoomView.panX, AppStore.zoomImageY - ZoomView.panY, 20);
                    }
                    else {
                        ZoomView.uploadImage = Images.snapshot;
                    }
                    appMidlet.refreshScreens();
                    new PhotoUploader(appMidlet).start();
                    ZoomView.current = null;
                    if (PhotoUploader.uploadMode == 0) {
                        appMidlet.setStatus(Resources.uploadingMessage, true, true);
                        break;
                    }
                    break startUpload;
                }
                appMidlet.setStatus(Resources.uploadDoneMessage, true, true);
                break;
            }
            case 44: {
                if (ZoomView.sizeIndex < ZoomView.SIZES.length - 1 && ZoomView.SIZES[++ZoomView.sizeIndex] == 0) {
                    ZoomView.mode = 0;
                    break;
                }
                break;
            }
            case 45: {
                if (ZoomView.sizeIndex > 0) {
                    --ZoomView.sizeIndex;
                    break;
                }
                break;
            }
            case 46: {
                if (Images.snapshotBytes == null) {
                    Analytics.trackEvent("PicTake");
                    PhotoUploader.uploadMode = PhotoUploader.albumMode;
                    appMidlet.switchScreen((short)401);
                    break;
                }
                appMidlet.showAlert(Resources.noCameraMessage, Resources.cameraTitle);
                break;
            }
            case 47: {
                appMidlet.switchScreen((short)209);
                break;
            }
            case 48: {
                new PicAvatarThread(appMidlet).start();
                break;
            }
            case 49: {
                new FacebookConnectThread(appMidlet).start();
                break;
            }
            case 50: {
                new FacebookDisconnectThread(appMidlet).start();
                break;
            }
            case 51: {
                appMidlet.showAlertKind(Resources.twitterConfirmText, Resources.twitterConfirmTitle, (short)309, false);
                break;
            }
            case 52: {
                new TwitterDisconnectThread(appMidlet).start();
                break;
            }
            case 53: {
                new HyvesConnectThread(appMidlet).start();
                break;
            }
            case 54: {
                new HyvesDisconnectThread(appMidlet).start();
                break;
            }
            case 55: {
                break;
            }
            case 64: {
                appMidlet.switchScreen((short)215);
                break;
            }
            case 56: {
                try {
                    final StringBuffer sb = new StringBuffer("https://www.app-host.example/v05/settings/go_to_url");
                    if (MapObject.isExtendedType(AppStore.currentItem.type)) {
                        sb.append("?li=");
                        sb.append(((MapObject)AppStore.currentItem).id.intValue());
                        if (appMidlet.subScreen != null && appMidlet.nextScreenId == 101 && ((TabbedMenuScreen)appMidlet.subScreen).getSelectedItem().index == 8) {
                            sb.append("&fi=");
                            sb.append(String.valueOf(((ItemData)AppStore.currentItem).feedIds[((FeedLocationItem)((TabbedMenuScreen)appMidlet.subScreen).getSelectedItem()).itemIndex].intValue()));
                        }
                    }
                    else if (MapObject.isBasicType(AppStore.currentItem.type)) {
                        sb.append("?ui=");
                        sb.append(((MapObject)AppStore.currentItem).id.intValue());
                    }
                    else if (AppStore.currentItem.type == 6) {
                        sb.append("?ei=");
                        sb.append(((MapObject)AppStore.currentItem).id.intValue());
                    }
                    else {
                        sb.append("?i=");
                        sb.append(((MapObject)AppStore.currentItem).id.intValue());
                    }
                    sb.append("&PHPSESSID=");
                    sb.append(AppStore.sessionId);
                    AppUtil.openUrl(appMidlet, sb.toString());
                }
                catch (Exception ex2) {}
                break;
            }
        }
    }
}
