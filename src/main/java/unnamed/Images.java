/*
 * Loads the application's bundled PNG images into static fields, cuts sprite sheets into tiles,
 * and exposes them to drawing code. loadImages() reads the resources in groups, each group in its
 * own try block. When a load fails, the image that failed and the rest of its group stay null,
 * while earlier groups are unaffected. It then cuts the arrow and smiley sheets into tiles and
 * registers selected images in namedImages under string keys. Finally it starts a low-priority
 * BackgroundInitThread. The getters map an angle or an index onto the tile arrays. loadColorImages
 * fills colorImages from a separate picture supplied as bytes.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Images
{
    public static Image mapButton;
    public static Image targetMapIcon;

    public static Image friendListTab;
    public static Image locationListTab;
    public static Image chatsTab;
    public static Image settingsTab;
    public static Image mapTab;
    public static Image profileTab;
    public static Image helpTab;
    public static Image bookmarkImage;

    public static Image selectedTab; // common tab image
    public static Image tabBackground;
    public static Image snapshot;
    public static byte[] snapshotBytes;

    public static Image addOverlay;
    public static Image arrowLeftOverlay;
    public static Image arrowRightOverlay;
    public static Image currentOverlay;
    public static Image editOverlay;
    public static Image friendOverlay;
    public static Image statusOverlay;
    public static Image emptyOverlay;
    public static Image blockedSelectedOverlay;
    public static Image filterActiveIcon;

    public static Image checkbox;
    public static Image checkboxChecked;
    public static Image checkboxGreyed;
    public static Image radioButton;
    public static Image radioButtonChecked;
    public static Image radioButtonGreyed;

    public static Image mapMenuIcon;
    public static Image deleteIcon;
    public static Image noUnreadMessagesIcon;
    public static Image messageIcon;
    public static Image gpsGoodIcon;
    public static Image gpsNoSignalIcon;
    public static Image callIcon;
    public static Image webIcon;
    public static Image zoomIcon;
    public static Image noUnreadMessagesBarIcon;
    public static Image refreshIcon;
    public static Image settingsIcon;
    public static Image leftArrow;
    public static Image rightArrow;
    public static Image uploadPicIcon;
    public static Image eventIcon;

    // Location pins, one per category
    public static Image[] locationPins;
    public static Image ratingGreyIcon;
    public static Image ratingYellowIcon;

    // Icons for settings screen
    public static Image amountPublicItemsIcon;
    public static Image dataCounterIcon;
    public static Image dataVolumeIcon;
    public static Image vibrateIcon;
    public static Image viewablePublicMapItemsIcon;
    public static Image passwordIcon;
    public static Image facebookIcon;
    public static Image twitterIcon;
    public static Image hyvesIcon;
    public static Image languageIcon;
    public static Image localisationIcon;
    public static Image logOffIcon;
    public static Image openingScreenIcon;
    public static Image phonebookIcon;
    public static Image registrationSmsIcon;

    public static Image[] rssPins;

    public static Image meIcon;
    public static Image meIconAlt;
    public static Image onlineIcon;
    public static Image userOnlineIcon;
    public static Image undercoverUserIcon;
    public static Image offlineIcon;

    public static Image ltdOverlay;

    public static Image blankMap;
    public static Image defaultAvatar;

    /**
     * Twelve tiles each, one per 30-degree sector, filled by loadImages from a two-row sheet.
     */
    private static Image[] arrowsTopRow; // array index corresponds to direction
    private static Image[] arrowsBottomRow;

    /**
     * Stays null until loadImages reaches the smiley sheet; after that it also acts as the marker
     * that stops a later call partway.
     */
    public static Image[] smileyImages = null;
    private static Image button0Image;
    private static Image button1Image;
    private static Image button3Image;

    // Images looked up by name
    public static Hashtable namedImages = new Hashtable();

    /**
     * Maps an Integer color value to its square tile, filled only by loadColorImages.
     */
    public static Hashtable colorImages = new Hashtable();

    /**
     * Must run before any getter here is used, because every field starts null.
     */
    public static final void loadImages()
    {
        try { tabBackground = Image.createImage("/org/torvevio/nulaz/images/common/dt_Back.png"); } catch (Exception e) {}
        // These tabs share one try block, so a missing file leaves that tab and all later tabs in
        // the block null.
        try { chatsTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Chats.png");
            friendListTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_FriendList.png");
            helpTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Help.png");
            locationListTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_LocationList.png");
            profileTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Profile.png");
            mapTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Map.png");
            settingsTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Settings.png");
            selectedTab = Image.createImage("/org/torvevio/nulaz/images/240/dt_Selected.png");
        } catch (Exception e) {}
        try { mapButton = Image.createImage("/org/torvevio/nulaz/images/240/mb.png"); } catch (Exception e) {}
        try { addOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/add.png");
            arrowLeftOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/arrowL.png");
            arrowRightOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/arrowR.png");
            leftArrow = Image.createImage("/org/torvevio/nulaz/images/common/left.png");
            rightArrow = Image.createImage("/org/torvevio/nulaz/images/common/right.png");
            editOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/edit.png");
            currentOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/current.png");
            friendOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/f.png");
            statusOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/status.png");
            emptyOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/empty.png");
            blockedSelectedOverlay = Image.createImage("/org/torvevio/nulaz/images/overlays/blockedSelected.png");
        } catch (Exception e) {}
        try { filterActiveIcon = Image.createImage("/org/torvevio/nulaz/images/overlays/filterActive.png"); } catch (Exception e) {}
        try { meIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/me_icon.png");
            meIconAlt = Image.createImage("/org/torvevio/nulaz/images/menuIcons/me_icon_alt2.png");
            onlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/online.png");
            userOnlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/user_online.png");
            undercoverUserIcon = Image.createImage("/org/torvevio/nulaz/images/user/user_undercover.png");
            offlineIcon = Image.createImage("/org/torvevio/nulaz/images/user/offline.png");
            ltdOverlay = Image.createImage("/org/torvevio/nulaz/images/user/ltd_overlay.png");
            ratingGreyIcon = Image.createImage("/org/torvevio/nulaz/images/common/ratingGrey.png");
            ratingYellowIcon = Image.createImage("/org/torvevio/nulaz/images/common/ratingYellow.png");
            defaultAvatar = Image.createImage("/org/torvevio/nulaz/images/240/avatarDefault.png");
        } catch (Exception e) {}
        // The array is allocated before any pin loads, so it is never null after this line, though
        // slots after a failed load are.
        try { locationPins = new Image[6]; locationPins[0] = Image.createImage("/org/torvevio/nulaz/images/location/loc_black.png");
            locationPins[1] = Image.createImage("/org/torvevio/nulaz/images/location/loc_purple.png");
            locationPins[2] = Image.createImage("/org/torvevio/nulaz/images/location/loc_red.png");
            locationPins[3] = Image.createImage("/org/torvevio/nulaz/images/location/loc_yellow.png");
            locationPins[4] = Image.createImage("/org/torvevio/nulaz/images/location/loc_blue.png");
            locationPins[5] = Image.createImage("/org/torvevio/nulaz/images/location/loc_green.png");
        } catch (Exception e) {}
        // The sheet holds two rows of twelve square cells; the cell side is the sheet width
        // divided by 12.
        try { Image image = Image.createImage("/org/torvevio/nulaz/images/common/arrows.png");
            // For a 240-pixel-wide sheet the step is 20, so the cells of the top row start at x =
            // 0, 20, 40 up to 220.
            int stepSize = image.getWidth() / 12;
            arrowsTopRow = new Image[12];
            arrowsBottomRow = new Image[12];
            for (int i = 0; i < 12; i++)
            {
                arrowsTopRow[i] = Image.createImage(image, i * stepSize, 0, stepSize, stepSize, 0);
                // The bottom row starts one cell height down, at y = stepSize.
                arrowsBottomRow[i] = Image.createImage(image, i * stepSize, stepSize, stepSize, stepSize, 0);
            }
        } catch (Exception e) {}
        try { messageIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/message.png");
            noUnreadMessagesIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/noUnreadMessages.png");
            noUnreadMessagesBarIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/noUnreadMessagesIconBar.png");
        } catch (Exception e) {}
        try { mapMenuIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/map.png");
            gpsGoodIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/gpsGoodSignal.png");
            gpsNoSignalIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/gpsNoSignal.png");
            deleteIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/delete.png");
            callIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/call2.png");
            webIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/web.png");
            zoomIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/zoom.png");
            refreshIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/refresh.png");
            settingsIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/settings.png");
            Image.createImage("/org/torvevio/nulaz/images/menuIcons/travel.png");
            uploadPicIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/uploadPic.png");
            eventIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/event.png");
        } catch (Exception e) {}
        try { amountPublicItemsIcon = Image.createImage("/org/torvevio/nulaz/images/settings/amountPublicItems.png");
            dataVolumeIcon = Image.createImage("/org/torvevio/nulaz/images/settings/dataVolume.png");
            dataCounterIcon = Image.createImage("/org/torvevio/nulaz/images/settings/dataCounter.png");
            vibrateIcon = Image.createImage("/org/torvevio/nulaz/images/settings/vibrate.png");
            viewablePublicMapItemsIcon = Image.createImage("/org/torvevio/nulaz/images/settings/viewablePublicMapItems.png");
            passwordIcon = Image.createImage("/org/torvevio/nulaz/images/settings/password.png");
            facebookIcon = Image.createImage("/org/torvevio/nulaz/images/settings/facebook.png");
            twitterIcon = Image.createImage("/org/torvevio/nulaz/images/settings/twitter.png");
            hyvesIcon = Image.createImage("/org/torvevio/nulaz/images/settings/hyves.png");
            localisationIcon = Image.createImage("/org/torvevio/nulaz/images/settings/localisation.png");
            logOffIcon = Image.createImage("/org/torvevio/nulaz/images/settings/logOff.png");
            openingScreenIcon = Image.createImage("/org/torvevio/nulaz/images/settings/openingScreen.png");
            phonebookIcon = Image.createImage("/org/torvevio/nulaz/images/settings/phonebook.png");
            registrationSmsIcon = Image.createImage("/org/torvevio/nulaz/images/settings/registrationSMS.png");
            Image.createImage("/org/torvevio/nulaz/images/settings/smsInvite.png");
            languageIcon = Image.createImage("/org/torvevio/nulaz/images/settings/language.png");
        } catch (Exception e) {}
        // Returning here on a repeat call also skips the later pin, checkbox and button loads, the
        // namedImages registration and the background thread.
        if (smileyImages != null) return; // Already created all images...
        try
        {
            // The array is assigned before the sheet is read, so even if the sheet fails, a later
            // call still stops at the check above.
            smileyImages = new Image[72];
            Image image = Image.createImage("/org/torvevio/nulaz/images/common/mysmileys_table.png");
            int idx = 0;
            for (int i = 0; i < 6; i++)
            {
                for (int j = 0; j < 12; j++)
                {
                    // idx equals i * 12 + j, so it runs 0 to 71 over the six rows of twelve cells.
                    switch (idx)
                    {
                    // Cells 31, 36, 38 and 39 reuse icons loaded earlier in this method instead of
                    // cutting the sheet; if those icons failed, these slots are null.
                    case 31:
                        smileyImages[idx] = callIcon;
                        break;
                    case 38:
                        smileyImages[idx] = messageIcon;
                        break;
                    case 39:
                        smileyImages[idx] = onlineIcon;
                        break;
                    case 36:
                        smileyImages[idx] = ratingYellowIcon;
                        break;
                    default:
                        // Cell idx 13 is row 1, column 1, cut at (iconSize, iconSize); the sheet
                        // must be at least 12 × 6 icons large, or createImage throws and the later
                        // slots stay null.
                        smileyImages[idx] = Image.createImage(image, j * Layout.iconSize, i * Layout.iconSize, Layout.iconSize, Layout.iconSize, 0);
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (Exception e) {}
        try { rssPins = new Image[6]; rssPins[0] = Image.createImage("/org/torvevio/nulaz/images/location/grss_black.png");
            rssPins[1] = Image.createImage("/org/torvevio/nulaz/images/location/grss_purple.png");
            rssPins[2] = Image.createImage("/org/torvevio/nulaz/images/location/grss_red.png");
            rssPins[3] = Image.createImage("/org/torvevio/nulaz/images/location/grss_yellow.png");
            rssPins[4] = Image.createImage("/org/torvevio/nulaz/images/location/grss_blue.png");
            rssPins[5] = Image.createImage("/org/torvevio/nulaz/images/location/grss_green.png");
        } catch (Exception e) {}
        try { targetMapIcon = Image.createImage("/org/torvevio/nulaz/images/menuIcons/mapicon_target.png");
            blankMap = Image.createImage("/org/torvevio/nulaz/images/common/blank_map.png");
        } catch (Exception e) {}
        try { checkbox = Image.createImage("/org/torvevio/nulaz/images/common/checkbox.png");
            checkboxChecked = Image.createImage("/org/torvevio/nulaz/images/common/checkboxcheck.png");
            checkboxGreyed = Image.createImage("/org/torvevio/nulaz/images/common/checkboxgreyed.png");
            radioButton = Image.createImage("/org/torvevio/nulaz/images/common/radiobutton.png");
            radioButtonChecked = Image.createImage("/org/torvevio/nulaz/images/common/radiobuttoncheck.png");
            radioButtonGreyed = Image.createImage("/org/torvevio/nulaz/images/common/radiobuttongreyed.png");
        } catch (Exception e) {}
        try { button0Image = Image.createImage("/org/torvevio/nulaz/images/common/nr0.png");
            button1Image = Image.createImage("/org/torvevio/nulaz/images/common/nr1.png");
            button3Image = Image.createImage("/org/torvevio/nulaz/images/common/nr3.png");
        } catch (Exception e) {}
        try { Image.createImage("/org/torvevio/nulaz/images/240/facebook_216x36.png"); } catch (Exception e) {}

        // Hashtable rejects null values, so each image registered here must have loaded, or a
        // NullPointerException leaves this method here.
        namedImages.put("meIcon", meIcon);
        namedImages.put("onlineUser", onlineIcon);
        namedImages.put("offlineUser", offlineIcon);
        namedImages.put("f", friendOverlay);
        namedImages.put("defaultLocation", locationPins[0]);
        namedImages.put("businessLocation", locationPins[1]);
        namedImages.put("goingOutLocation", locationPins[2]);
        namedImages.put("shoppingLocation", locationPins[3]);
        // The friends key uses pin 5 and local info uses pin 4, the reverse of the order in which
        // the keys are listed.
        namedImages.put("friendsLocation", locationPins[5]);
        namedImages.put("localInfoLocation", locationPins[4]);
        // RSS pins follow the same index-to-category mapping as the location pins.
        namedImages.put("defaultRss", rssPins[0]);
        namedImages.put("businessRss", rssPins[1]);
        namedImages.put("goingOutRss", rssPins[2]);
        namedImages.put("shoppingRss", rssPins[3]);
        namedImages.put("friendsRss", rssPins[5]);
        namedImages.put("localInfoRss", rssPins[4]);
        namedImages.put("button0", button0Image);
        namedImages.put("button1", button1Image);
        namedImages.put("button3", button3Image);

        Thread bgLoader = new BackgroundInitThread();
        // Minimum priority keeps the background work from competing with the UI thread.
        bgLoader.setPriority(Thread.MIN_PRIORITY);
        bgLoader.start();
        System.gc();
    }

    /**
     * Chooses one of twelve top-row arrow tiles for a heading in degrees; the array must already
     * be loaded by loadImages.
     */
    public static final Image getTopArrow(double angle)  // angle in range 0 - 360
    {
        // Only one full turn is added, so the mapping holds for angles from -360 up to just under
        // 720.
        if (angle < 0.0) angle += 360.0; // Just to make sure...
        // For 95 degrees, portion is 31, and dividing by 10 gives index 3; -45 becomes 315, then
        // 105, then index 10.
        int portion = (int)angle / 3; // Now 0 - 120
        // The modulo folds exactly 360 degrees back to index 0, since 120 / 10 is 12.
        int index = portion / 10 % 12; // Range 0 - 11, 360 is 0
        return arrowsTopRow[index];
    }

    /**
     * Works like getTopArrow but picks from the bottom row of the same sheet.
     */
    public static final Image getBottomArrow(double angle)  // angle in range 0 - 360
    {
        if (angle < 0.0) angle += 360.0; // Just to make sure...
        int portion = (int)angle / 3; // Now 0 - 120
        int index = portion / 10 % 12; // Range 0 - 11, 360 is 0
        return arrowsBottomRow[index];
    }

    /**
     * Valid indexes are 0 to 71; it throws before loadImages has run or for any index outside that
     * range.
     */
    public static final Image getSmiley(int index)
    {
        return smileyImages[index];
    }

    /**
     * Returns a new array each call, in this fixed order; entries are null for tabs that failed to
     * load.
     */
    public static final Image[] getTabImages()
    {
        return new Image[] { friendListTab, mapTab, locationListTab, settingsTab, helpTab, chatsTab, profileTab };
    }

    /**
     * Decodes the picture in data[offset, offset + length) and stores one Layout.colorImageSize
     * square per entry of colors, keyed by that color.
     */
    public static final void loadColorImages(int[] colors, byte[] data, int offset, int length)
    {
        // Cuts the picture into square tiles, one per color, row by row
        final Image pic = Image.createImage(data, offset, length);
        final int colorCount = colors.length;
        final int picW = pic.getWidth();

        int top = 0;
        int left = 0;
        int size = Layout.colorImageSize;

        for (int i = 0; i < colorCount; i++)
        {
            // Each tile must lie inside the picture, so the picture needs at least as many full
            // cells as there are colors, or createImage throws partway.
            Image img = Image.createImage(pic, left, top, size, size, 0);
            colorImages.put(new Integer(colors[i]), img);
            left += size;
            // Wraps to the next row once the next tile would start at or past the right edge: with
            // a width of 60 and a size of 20, color 3 is cut at (0, 20).
            if (left >= picW)
            {
                left = 0;
                top += size;
            }
        }
    }
}
