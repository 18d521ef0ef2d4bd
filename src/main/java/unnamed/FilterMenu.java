/*
 * Runs a filter screen whose rows mix four global option toggles, group header rows with their own
 * checkbox, and feed records. The constructor builds the row vector once and seeds
 * AppStore.groupChecked. paint reads the same AppStore flags to draw each row's checkbox.
 * onRightSoftKey flips the flags for the selected row and brings the header flags back in line
 * through isChecked; groupIndexOf maps any row to its header slot by counting headers above it.
 * Closing the screen with onHide applies any changes to the map and, while the wizard runs, moves
 * on to the next wizard screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A filter screen listing the four fixed option rows (types 1 to 4) under an "all" header, then
 * each feed record under a header row (type 14) for its subtitle. Every header owns one slot in
 * AppStore.groupChecked, counted in row order, so row order must not change after construction.
 */
public final class FilterMenu extends ListScreen
{
    /**
     * Exclusive end of the rows drawn on screen, recomputed by every paint.
     */
    private int endRow;
    /**
     * Set by every toggle in onRightSoftKey; onHide only logs and recomputes visible locations
     * when it is true.
     */
    private boolean dirty;
    /**
     * X of the checkbox on option and feed rows, left of the row icon; set in initScreen.
     */
    private int checkboxX;
    /**
     * X of the checkbox on header rows, at the right edge of the content area.
     */
    private int rightX;
    /**
     * Number of type 14 rows; isChecked compares against it to tell the last group from the
     * others.
     */
    private int groupCount;
    /**
     * Scrolls the selected row's text when it is too long to fit.
     */
    private MarqueeText textPainter;
    /**
     * Every row is read as a MapObject for its type, and feed rows are also read as
     * PersistentListItem.
     */
    private Vector rows;

    /**
     * Soft-key labels depend on whether the setup wizard is running, so the same screen serves as
     * a wizard step and as a settings screen.
     */
    public FilterMenu(MainCanvas controller)
    {
        super(controller, (byte) 0);
        title = Resources.filterTitle;

        if (AppStore.wizardRunning)
        {
            labels = Resources.selectNextKeys;
        }
        else
        {
            labels = Resources.settingsSelectBackKeys;
        }

        // Selection starts on the first row with the window at the top.
        scrollOffset = 0;
        scrollSub = 0;
        selectedIndex = 0;
        groupCount = 0;
        dirty = false;
        textPainter = new MarqueeText(controller);

        try
        {
            rows = new Vector();
            // The "all" header is row 0, so groupIndexOf returns 0 for it and the four option
            // rows; isChecked and onRightSoftKey treat group 0 as the option group.
            rows.addElement(new MapObject(new Integer(0), Resources.allFilterLabel, 14));
            rows.addElement(new MapObject(new Integer(0), "", 1));
            rows.addElement(new MapObject(new Integer(0), "", 2));
            rows.addElement(new MapObject(new Integer(0), "", 3));
            rows.addElement(new MapObject(new Integer(0), "", 4));

            // Feeds are grouped by runs of equal subtitles: a header is added only when the
            // subtitle differs from the last one seen. Subtitles A, A, B, null give header A,
            // item, item, header B, item, item, so a null-subtitle record joins whichever group
            // precedes it.
            Enumeration enumeration = AppStore.feeds.elements();
            PersistentListItem item;
            String lastGroup = "";

            while (enumeration.hasMoreElements())
            {
                item = (PersistentListItem) enumeration.nextElement();

                if (item.subtitle != null && !lastGroup.equals(item.subtitle))
                {
                    lastGroup = item.subtitle;
                    // The header always comes right before its first record, so every feed header
                    // is followed by at least one feed record.
                    rows.addElement(new MapObject(new Integer(0), item.subtitle, 14));
                }

                rows.addElement(item);
            }
        }
        catch (Exception ex)
        {
            // ignore
        }

        // There is always at least the "all" header once row 0 is added, so groupCount is at least
        // one in that case.
        for (int idx = rows.size() - 1; idx >= 0; idx--)
        {
            if (((MapObject) rows.elementAt(idx)).type == 14)
            {
                groupCount++;
            }
        }

        // groupChecked is sized and filled only once per process. If a later screen builds a
        // different number of groups, the array keeps its old length.
        if (AppStore.groupChecked == null)
        {
            AppStore.groupChecked = new boolean[groupCount];

            for (int idx = rows.size() - 1; idx >= 0; idx--)
            {
                if (((MapObject) rows.elementAt(idx)).type == 14)
                {
                    // Derives each header's initial checkbox from its rows' current state, so the
                    // flags start consistent with enabledFeedIds and the option flags.
                    AppStore.groupChecked[groupIndexOf(idx)] = isChecked(idx);
                }
            }
        }
    }

    public final void initScreen()
    {
        super.initScreen();
        // the x position of the option checkboxes
        checkboxX = Layout.centerX - (Layout.iconSize >> 1) - 5;
        rightX = Layout.contentWidth - Images.checkbox.getWidth();
        rowIconX = Layout.centerX + (Layout.iconSize >> 1);
        textX = rowIconX + Layout.iconSize;
    }

    public final void paint(Graphics g)
    {
        String text;
        boolean checked;
        Image icon;
        int groupIdx;
        boolean isGroup;

        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        drawHeader(g, false);

        // itemCount is refreshed from rows on each paint; moveUp and moveDown rely on this value.
        itemCount = rows.size();
        // Example: scrollOffset 3, visibleRows 6 and 7 rows give endRow 7, not 9.
        endRow = scrollOffset + visibleRows;

        if (itemCount < endRow)
        {
            endRow = itemCount;
        }

        // rowY starts half a row above firstRowY and advances by half a row twice per row. Text and
        // images are anchored at the row's vertical centre.
        int rowY = firstRowY - (Layout.rowHeight >> 1);

        for (int idx = scrollOffset; idx < endRow; idx++)
        {
            try
            {
                // The row type chooses the label, the checked state and the icon.
                switch (((MapObject) rows.elementAt(idx)).type)
                {
                    case 1:
                        text = Resources.showMapLabel;
                        checked = AppStore.showFriends;
                        icon = Images.onlineIcon;
                        isGroup = false;
                        break;

                    case 3:
                        text = Resources.anyHiddenLabel;
                        checked = AppStore.anySaved;
                        icon = Images.locationPins[0];
                        isGroup = false;
                        break;

                    case 2:
                        text = Resources.showListLabel;
                        checked = AppStore.showOthers;
                        icon = Images.onlineIcon;
                        isGroup = false;
                        break;

                    case 4:
                        text = Resources.anyVisibleLabel;
                        checked = AppStore.anyPublic;
                        icon = Images.locationPins[0];
                        isGroup = false;
                        break;

                    case 14:
                        text = ((MapObject) rows.elementAt(idx)).name;
                        groupIdx = groupIndexOf(idx);
                        checked = AppStore.groupChecked[groupIdx];
                        icon = Images.emptyOverlay;
                        isGroup = true;
                        break;

                    // Any other type is treated as a feed record; its icon is the colour image
                    // stored under its itemId, or else the RSS pin for its slotIndex.
                    default:
                        PersistentListItem item = (PersistentListItem) rows.elementAt(idx);
                        text = item.name;
                        checked = AppStore.enabledFeedIds.containsKey(item.itemId);
                        icon = Images.colorImages.containsKey(item.itemId)
                                ? (Image) Images.colorImages.get(item.itemId)
                                : Images.rssPins[item.slotIndex];
                        isGroup = false;
                        break;
                }

                // The selected row gets a bevel panel clipped to the row, the clip goes back to
                // the list area, and its text scrolls in white.
                if (idx == selectedIndex && active)
                {
                    g.setClip(x, rowY, Layout.rightEdge, Layout.rowHeight);
                    UiPainter.drawBevelPanel(g, x, rowY, width, true);
                    g.setClip(x, y, width, height);
                    textPainter.drawScrolling(
                            g, text,
                            Layout.contentWidth - textX, textX, rowY + (Layout.rowHeight >> 1),
                            Fonts.captionFont, 0xFFFFFF, Layout.iconGap, true);
                }
                else
                {
                    if (isGroup)
                    {
                        // Header rows get a light grey band behind their text when not selected.
                        UiPainter.fillRoundedRect(g, Layout.barX, rowY + (Layout.rowHeight >> 1),
                                Layout.rightEdge - 1, Layout.rowHeight, 0, 0xEEEEEE);
                    }

                    // The width left for text reserves two checkbox widths on the right.
                    text = AppUtil.truncateText(
                            text,
                            Layout.contentWidth - (Images.checkbox.getWidth() << 1) - textX,
                            Fonts.captionFont, 3);

                    UiPainter.drawText(g, text, textX, rowY + (Layout.rowHeight >> 1),
                            isGroup ? Fonts.listFont : Fonts.captionFont, 0x333333, 4);
                }

                // rowY is now at the row's vertical centre, where icons and checkboxes are
                // anchored.
                rowY += Layout.rowHeight >> 1;

                if (isGroup)
                {
                    g.drawImage(Images.checkbox, rightX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    // Header checkboxes read AppStore.groupChecked directly, not the checked value
                    // set above.
                    groupIdx = groupIndexOf(idx);

                    if (AppStore.groupChecked[groupIdx])
                    {
                        g.drawImage(Images.checkboxChecked, rightX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                else
                {
                    g.drawImage(icon, rowIconX, rowY, Graphics.HCENTER | Graphics.VCENTER);

                    // The "anySaved" and "showFriends" rows get an extra overlay drawn on top of
                    // their icon.
                    if (((MapObject) rows.elementAt(idx)).type == 3 || ((MapObject) rows.elementAt(idx)).type == 1)
                    {
                        g.drawImage(Images.friendOverlay, rowIconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    g.drawImage(Images.checkbox, checkboxX, rowY, Graphics.HCENTER | Graphics.VCENTER);

                    if (checked)
                    {
                        g.drawImage(Images.checkboxChecked, checkboxX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                rowY += Layout.rowHeight >> 1;
            }
            catch (Exception ignored)
            {
            }
        }

        // The scroll bar shows the window position against the full row count.
        UiPainter.drawVerticalBar(g, Layout.contentWidth, y + Layout.padding, Layout.listBottom - Layout.padding,
                visibleRows, scrollOffset, itemCount);
        // The clip is reset to the whole screen so the soft-key labels can draw outside the list
        // area.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        drawLabels(g);
    }

    public final void onHide()
    {
        // Nothing is recomputed or logged when the user only moved the selection.
        if (dirty)
        {
            Analytics.logEvent("FilterChanged");
            AppStore.updateVisibleLocations();

            // The map's visible objects are only recollected when that list already exists.
            if (MapRenderer.visibleObjects != null)
            {
                MapRenderer.collectVisible();
            }

            new StartupThread(this).start();
        }

        // The screen is closed before the wizard decides which screen comes next.
        controller.closeSubAndRefresh();

        // While the wizard runs, each close advances wizardStep. The sequence ends when wizardStep
        // reaches wizardStepCount; otherwise the next screen is taken from wizardScreens at the new count.
        if (AppStore.wizardRunning)
        {
            // The pre-increment counts this screen as done before the comparison.
            if (++AppStore.wizardStep == AppStore.wizardStepCount)
            {
                controller.finishWizard();
                return;
            }

            controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        }
    }

    /**
     * Both soft keys toggle the selected row.
     */
    public final void onLeftSoftKey()
    {
        onRightSoftKey();
    }

    /**
     * scrollSub is the selection's position inside the visible window; the window scrolls up only
     * when the selection is already at its top (scrollSub 0).
     */
    final boolean moveUp()
    {
        if (selectedIndex > 0)
        {
            selectedIndex--;

            if (scrollSub == 0)
            {
                scrollOffset--;
            }
            else
            {
                scrollSub--;
            }
        }
        else
        {
            // Wrapping from the first row to the last: 12 rows and 5 visible give selectedIndex
            // 11, scrollOffset 7 and scrollSub 4.
            selectedIndex = itemCount - 1;

            if (itemCount <= visibleRows)
            {
                scrollOffset = 0;
                scrollSub = itemCount - 1;
            }
            else
            {
                scrollOffset = itemCount - visibleRows;
                scrollSub = visibleRows - 1;
            }
        }

        return true;
    }

    /**
     * When the selection moves past the bottom of the window, the window scrolls and scrollSub
     * stays the same; otherwise scrollSub grows.
     */
    final boolean moveDown()
    {
        if (selectedIndex < itemCount - 1)
        {
            selectedIndex++;

            // Example: scrollOffset 0, visibleRows 5, selection moving from 4 to 5 gives
            // scrollOffset 1.
            if (selectedIndex == scrollOffset + visibleRows)
            {
                scrollOffset++;
            }
            else
            {
                scrollSub++;
            }
        }
        else
        {
            // Moving down from the last row wraps to the top of the list.
            selectedIndex = 0;
            scrollOffset = 0;
            scrollSub = 0;
        }

        return true;
    }

    final void onRightSoftKey()
    {
        // Each case flips AppStore flags and then updates the header checkbox that owns the row,
        // so header and rows stay in line.
        switch (((MapObject) rows.elementAt(selectedIndex)).type)
        {
            case 1:
                // The assignment flips the flag and tests its new value. Turning it off always
                // unchecks the option header; turning it on rechecks it only if isChecked finds
                // all four options on.
                if (!(AppStore.showFriends = !AppStore.showFriends))
                {
                    AppStore.groupChecked[0] = false;
                }
                else
                {
                    AppStore.groupChecked[0] = isChecked(selectedIndex);
                }
                break;

            case 2:
                if (!(AppStore.showOthers = !AppStore.showOthers))
                {
                    AppStore.groupChecked[0] = false;
                }
                else
                {
                    AppStore.groupChecked[0] = isChecked(selectedIndex);
                }
                break;

            case 3:
                // The summary flag and all six showSaved slots, indices 0 to 5, are switched
                // together.
                if (AppStore.anySaved)
                {
                    AppStore.anySaved = false;

                    for (int idx = 5; idx >= 0; idx--)
                    {
                        AppStore.showSaved[idx] = false;
                    }

                    AppStore.groupChecked[0] = false;
                }
                else
                {
                    AppStore.anySaved = true;

                    for (int idx = 5; idx >= 0; idx--)
                    {
                        AppStore.showSaved[idx] = true;
                    }

                    AppStore.groupChecked[0] = isChecked(selectedIndex);
                }
                break;

            case 4:
                // The summary flag and all six showPublic slots, indices 0 to 5, are switched
                // together.
                if (AppStore.anyPublic)
                {
                    AppStore.anyPublic = false;

                    for (int idx = 5; idx >= 0; idx--)
                    {
                        AppStore.showPublic[idx] = false;
                    }

                    AppStore.groupChecked[0] = false;
                }
                else
                {
                    AppStore.anyPublic = true;

                    for (int idx = 5; idx >= 0; idx--)
                    {
                        AppStore.showPublic[idx] = true;
                    }

                    AppStore.groupChecked[0] = isChecked(selectedIndex);
                }
                break;

            case 14:
                // The header's own flag is flipped first; the branches below then push the new
                // value down to the rows it owns.
                int groupIdx = groupIndexOf(selectedIndex);
                AppStore.groupChecked[groupIdx] = !AppStore.groupChecked[groupIdx];

                boolean foundEnd = false;
                PersistentListItem item;
                MapObject nextItem;

                // The option header switches all four options and both six-slot arrays to its new
                // state.
                if (groupIdx == 0)
                {
                    if (AppStore.groupChecked[groupIdx])
                    {
                        AppStore.showFriends = true;
                        AppStore.showOthers = true;
                        AppStore.anySaved = true;

                        int idx = 5;
                        while (idx >= 0)
                        {
                            AppStore.showSaved[idx] = true;
                            idx--;
                        }

                        AppStore.anyPublic = true;

                        idx = 5;
                        while (idx >= 0)
                        {
                            AppStore.showPublic[idx] = true;
                            idx--;
                        }
                    }
                    else
                    {
                        AppStore.showFriends = false;
                        AppStore.showOthers = false;
                        AppStore.anySaved = false;

                        int idx = 5;
                        while (idx >= 0)
                        {
                            AppStore.showSaved[idx] = false;
                            idx--;
                        }

                        AppStore.anyPublic = false;

                        idx = 5;
                        while (idx >= 0)
                        {
                            AppStore.showPublic[idx] = false;
                            idx--;
                        }
                    }
                }
                else if (AppStore.groupChecked[groupIdx])
                {
                    // Checking a feed header walks forward from the row after the header. It
                    // enables each record and its slot until the next header or the last row. The
                    // first element read is always a feed record because the constructor adds one
                    // right after each feed header.
                    nextItem = null;
                    int idx = selectedIndex + 1;

                    while (true)
                    {
                        item = (PersistentListItem) rows.elementAt(idx);

                        if (idx < rows.size() - 1)
                        {
                            nextItem = (MapObject) rows.elementAt(idx + 1);
                        }
                        else
                        {
                            foundEnd = true;
                        }

                        // The itemId is used as both key and value; only key presence is checked
                        // elsewhere.
                        AppStore.enabledFeedIds.put(item.itemId, item.itemId);
                        AppStore.showFeeds[item.slotIndex] = true;
                        idx++;

                        if (foundEnd || nextItem.type == 14)
                        {
                            break;
                        }
                    }

                    // Set once after the loop so the feeds category is on whenever any group is
                    // enabled.
                    AppStore.anyFeeds = true;
                }
                else
                {
                    // Unchecking a group removes all of its items from enabledFeedIds. The enabled slots
                    // are left as they are.
                    nextItem = null;
                    int idx = selectedIndex + 1;

                    while (true)
                    {
                        item = (PersistentListItem) rows.elementAt(idx);

                        if (idx < rows.size() - 1)
                        {
                            nextItem = (MapObject) rows.elementAt(idx + 1);
                        }
                        else
                        {
                            foundEnd = true;
                        }

                        if (AppStore.enabledFeedIds.containsKey(item.itemId))
                        {
                            AppStore.enabledFeedIds.remove(item.itemId);
                        }

                        idx++;

                        if (foundEnd || nextItem.type == 14)
                        {
                            break;
                        }
                    }
                }
                break;

            default:
                // A single feed row is toggled by its presence in enabledFeedIds.
                PersistentListItem entry = (PersistentListItem) rows.elementAt(selectedIndex);
                groupIdx = groupIndexOf(selectedIndex);

                if (AppStore.enabledFeedIds.containsKey(entry.itemId))
                {
                    AppStore.enabledFeedIds.remove(entry.itemId);
                    // Removing one record always unchecks its header, since the group can no
                    // longer be complete.
                    AppStore.groupChecked[groupIdx] = false;
                }
                else
                {
                    AppStore.enabledFeedIds.put(entry.itemId, entry.itemId);
                    AppStore.showFeeds[entry.slotIndex] = true;
                    AppStore.anyFeeds = true;
                    // Adding a record also turns on its slot and anyFeeds, then rechecks whether
                    // the whole group is now enabled.
                    AppStore.groupChecked[groupIdx] = isChecked(selectedIndex);
                }
                break;
        }

        // Any toggle marks the screen dirty so onHide applies the change; refreshScreens redraws
        // the new state.
        dirty = true;
        controller.refreshScreens();
    }

    /**
     * Counts headers from row 0 through index inclusive, minus one. Since row 0 is a header, any
     * valid index gives at least 0; an index past the end gives -1. Example: rows H, o1, o2, o3,
     * o4, HA, f1, HB, f2 and index 6 give headers at 0 and 5, so 1. Each call scans from row 0.
     */
    private int groupIndexOf(int index)
    {
        if (index < rows.size())
        {
            int groupIdx = -1;

            for (int idx = 0; idx <= index; idx++)
            {
                if (((MapObject) rows.elementAt(idx)).type == 14)
                {
                    groupIdx++;
                }
            }

            return groupIdx;
        }

        return -1;
    }

    /**
     * Reports whether the group that owns the row at index counts as fully checked. The row may be
     * the header itself or any row under it.
     */
    private boolean isChecked(int index)
    {
        int startIdx = index;

        // first row after the enclosing group header, or -1 if there is none
        int foundStart = -1;

        // Scans back to the nearest header at or before index; a header row finds itself.
        for (int idx = startIdx; idx >= 0; idx--)
        {
            if (((MapObject) rows.elementAt(idx)).type == 14)
            {
                foundStart = idx + 1;
                break;
            }
        }

        startIdx = foundStart;
        int groupIdx;

        // Group 0 is checked only when all four options are on, regardless of enabledFeedIds.
        if ((groupIdx = groupIndexOf(index)) == 0)
        {
            if (AppStore.showFriends && AppStore.showOthers && AppStore.anySaved && AppStore.anyPublic)
            {
                return true;
            }

            return false;
        }

        // A middle group is checked only if every item up to the next header is in enabledFeedIds.
        // Reaching the end of the list without a header returns false.
        if (groupIdx != groupCount - 1)
        {
            // Example: group HA with f1 enabled and f2 not gives false at f2. If all are enabled,
            // reaching HB gives true.
            int idx = startIdx;
            PersistentListItem item;

            while (idx < rows.size())
            {
                if (((MapObject) rows.elementAt(idx)).type == 14)
                {
                    return true;
                }

                item = (PersistentListItem) rows.elementAt(idx);

                if (!AppStore.enabledFeedIds.containsKey(item.itemId))
                {
                    return false;
                }

                idx++;
            }
        }
        else
        {
            // The last group scans up to the end of the rows.
            int idx = startIdx;
            PersistentListItem item;

            // The last group is checked only when every record from its first row to the end of
            // the list is enabled.
            while (idx < rows.size())
            {
                item = (PersistentListItem) rows.elementAt(idx);

                if (!AppStore.enabledFeedIds.containsKey(item.itemId))
                {
                    return false;
                }

                idx++;
            }

            return true;
        }

        return false;
    }
}
