package unnamed;

/**
 * The screen layout values. LayoutConstants.init sets them for a 320x240 screen and
 * LayoutProfile.applyProfile(0) for a 240x320 screen.
 */
public class Layout {
    /**
     * All fields here are static and stay 0 until a layout routine runs.
     */
    public static int screenWidth, screenHeight, centerX, centerY, panelOffset, titleHeight, iconSize, barHeight;
    public static int labelGap, listWidth, rowPad, tinyGap, margin, spacing, buttonSize, buttonGap, borderSize, borderGap;
    public static int tabHeight, tickGap, labelMaxWidth, bottomBarHeight, padX, insetX, headerHeight, contentTop;
    public static int arrowSize, arrowSpan, bannerHeight, rowSpacing, iconGap, menuHeight, tabRowHeight, dividerGap;
    public static int innerPad, thinLine, labelSpacing, zeroOffset;
    // Visible row counts of the list screens, by screen index.
    public static int[] visibleRowCounts = new int[10];
    // Loading bar: centre, width and the text below it.
    public static int barX, barY, barWidth, bodyGap, leftEdge, textY, rowInset, tabGap, lineHeight;
    // Corners the option list opens from: x and y.
    public static int[] leftAnchor = new int[2], rightAnchor = new int[2];
    public static int sideMargin, edgePad, edgeLine, edgeMargin, contentBottom, rightEdge, listTop, thumbWidth, thumbPad, listBottom;
    public static int sideBarWidth, rowHeight, maxVisibleRows, visibleRowsSmall, scrollbarWidth, buttonRowHeight;
    public static int scrollbarX, scrollbarRight, panelHeight, textX, labelY, textAnchor, iconColumnX, tabsBottom;
    public static int gapSmall, mediumY, dotSize, dotGap, labelPad, labelPadY, bubbleGap, columns, rows;

    // Set after the values above, from them, by both layout routines.
    public static int arrowGap, bottomMargin, bubblePadding, cardHeight, checkWidth, checkX;
    public static int clipX, clipY, clipWidth, clipHeight, colorImageSize, contentHeight, contentWidth, emptyY;
    public static int gap, hitRadius, iconInset, iconOffsetX, iconWidth, itemSpacing;
    public static int lineSpacing, listGap, listRowWidth, listY, loaderY, maxPanelHeight, menuTop, padding, pageRows;
    public static int panelX, panelY, panelWidth, ratingX, rightMargin, rowBaseline, tabVisibleRows, rowGap, rowLimit, rowMargin, rowStep;
    public static int screenTop, scrollBarOffset, scrollGap, pageHeight, starSize, starY, statusY, subHeaderHeight;
    public static int textIndent, textOffsetX, textPadding, textTopPad, tileSize, timeGap, topBarHeight, topGap, topY;
    public static int treeX, viewHeight, viewLeft, viewWidth;

    // Limits that do not depend on the screen.
    public static int maxCachedScreens = 3, maxCachedAvatars = 20, maxQueuedAvatars = 10, maxWorkers = 2, tileLimit = 9;

    /**
     * Sets the values the screens read under their own names, from the ones a profile has just set,
     * and the sizes that are the same in every profile.
     */
    static void deriveSlots() {
        // Must run after a profile has set the base values, since every slot here is read from
        // them.
        ratingX = centerX;
        emptyY = centerY;
        loaderY = centerY;
        statusY = centerY;
        treeX = edgePad;
        viewLeft = edgePad;
        listRowWidth = rightEdge;
        viewWidth = rightEdge;
        rightMargin = scrollbarWidth;
        contentWidth = scrollbarX;
        checkX = listTop;
        // The soft-key labels are centred this far in from the screen's sides, in the middle of what
        // the screen shows of their frames: 0 to sideBarWidth, and screenWidth - sideBarWidth + 3 to
        // the right edge.
        edgeMargin = sideBarWidth >> 1;
        // The photo view puts the large picture this many rows below its top: none, so it shows whole.
        pageRows = 0;
        lineSpacing = lineHeight;
        // ScrollList's pages step one text line at a time.
        rowStep = lineHeight;
        topBarHeight = headerHeight;
        listY = contentTop;
        // The area between the top and bottom bars, e.g. 320 - 30 - 40 = 250 with a 30 bottom bar
        // and content starting at 40.
        contentHeight = screenHeight - bottomBarHeight - contentTop;
        // Unlike contentHeight, this keeps the header area and takes off only the bottom bar.
        viewHeight = screenHeight - bottomBarHeight;
        // The clip rectangle covers the full width of the content area, between the top and bottom
        // bars.
        clipX = 0;
        clipY = contentTop;
        clipWidth = screenWidth;
        clipHeight = contentHeight;
        // One screenful of list rows at the full row height.
        pageHeight = maxVisibleRows * rowHeight;
        // Equals contentHeight only when contentTop equals headerHeight.
        maxPanelHeight = screenHeight - bottomBarHeight - headerHeight;
        screenTop = bottomBarHeight + headerHeight;
        // The panel is indented by twice edgePad on each side, e.g. edgePad 3 gives panelX 6 and
        // panelWidth 228 on a 240-wide screen.
        panelX = edgePad << 1;
        panelY = headerHeight;
        panelWidth = screenWidth - (panelX << 1);
        // A chat's text lines sit inside the panel, indented under the sender's name as comments are.
        textIndent = panelX + 15;
        starSize = 4;
        starY = headerHeight - 4;
        colorImageSize = iconSize;
        tileSize = iconSize;
        textPadding = iconSize;
        iconOffsetX = 14;
        textOffsetX = 30;
        cardHeight = 40;
        iconWidth = 20;
        checkWidth = 20;
        timeGap = 20;
        // The photo view asks for its large picture at viewWidth on its longer side, so the
        // picture is at most this high; its comments start on the first row below that.
        rowLimit = viewWidth;
        hitRadius = 10;
        arrowGap = 6;
        subHeaderHeight = 16;
        rowBaseline = 7;
        bubblePadding = 4;
        gap = 4;
        padding = 4;
        iconInset = 3;
        textTopPad = 3;
        rowGap = 2;
        rowMargin = 2;
        itemSpacing = 2;
        listGap = 2;
        scrollGap = 2;
        scrollBarOffset = 2;
        bottomMargin = 2;
        menuTop = 2;
        topGap = 2;
        topY = 2;
        // The tab lists show this many rows, and two more where they have fixed rows: as many rows
        // as fit, less the two more that a selected entry's card takes (three rows high), and two.
        tabVisibleRows = contentHeight / (rowHeight + rowGap) - 4;
    }
}
