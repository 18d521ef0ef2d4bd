/*
 * Fills the shared static Layout fields with pixel sizes for a 320 by 240 screen and then calls
 * deriveSlots. Many values are computed from fields set earlier in the same call, so moving a line
 * can change what later lines compute. Fonts.largeFont and Fonts.captionFont are read here, so
 * they must be set before init runs.
 */
package unnamed;

public final class LayoutConstants extends Layout {
    public static void init() {
        Layout.screenWidth = 320;
        Layout.screenHeight = 240;
        // The shifts halve the size, giving a center of 160 by 120.
        Layout.centerX = screenWidth >> 1;
        Layout.centerY = screenHeight >> 1;

        Layout.panelOffset = 75;
        Layout.titleHeight = 15;
        Layout.iconSize = 16;
        Layout.barHeight = 16;
        Layout.labelGap = 15;
        Layout.listWidth = 150;
        Layout.rowPad = 18;
        Layout.tinyGap = 9;
        Layout.margin = 10;
        Layout.spacing = 15;
        Layout.buttonSize = 27;
        Layout.buttonGap = buttonSize;

        Layout.borderSize = 5;
        Layout.borderGap = 5;
        Layout.tabHeight = 20;
        Layout.tickGap = 6;
        Layout.labelMaxWidth = 150;
        Layout.bottomBarHeight = 24;
        Layout.padX = 4;
        Layout.insetX = 4;
        Layout.headerHeight = 24;

        // The multiply comes before the integer divide, so a font height of 16 gives 32 / 3 = 10,
        // and contentTop is 10 + 24 = 34.
        Layout.contentTop = ((Fonts.largeFont.getHeight() * 2) / 3) + headerHeight;

        Layout.arrowSize = 17;
        Layout.arrowSpan = arrowSize + titleHeight;

        Layout.bannerHeight = 56;
        Layout.rowSpacing = 20;
        Layout.iconGap = 11;
        Layout.menuHeight = 28;
        Layout.tabRowHeight = bottomBarHeight;
        Layout.dividerGap = 3;
        Layout.innerPad = 6;
        Layout.thinLine = 2;
        Layout.labelSpacing = 15;
        Layout.zeroOffset = 0;
        Layout.visibleRowCounts[0] = 8;
        Layout.visibleRowCounts[1] = 3;
        Layout.visibleRowCounts[2] = 3;
        Layout.visibleRowCounts[3] = 3;
        Layout.visibleRowCounts[4] = 4;
        Layout.visibleRowCounts[5] = 4;
        // columns and rows are assigned only at the end of init, so this product uses
        // whatever values they held before this call.
        Layout.visibleRowCounts[6] = columns * rows;
        Layout.visibleRowCounts[7] = 3;
        Layout.visibleRowCounts[8] = 3;
        Layout.visibleRowCounts[9] = 4;

        Layout.barX = 160;
        Layout.barY = 144;

        Layout.barWidth = 240;

        Layout.bodyGap = 20;
        Layout.leftEdge = barX - (barWidth >> 1);
        // The product 20 * 1.2 is a double, so the sum 144 + 24.0 = 168.0 is cast back to short as
        // 168.
        Layout.textY = (short)(barY + bodyGap * 1.2);
        Layout.rowInset = barWidth / 10;
        Layout.tabGap = 6;
        // The cast truncates, so a caption font height of 13 gives 15.6, stored as 15.
        Layout.lineHeight = (int)(Fonts.captionFont.getHeight() * 1.2);
        Layout.leftAnchor[0] = 1; Layout.leftAnchor[1] = -2 + barWidth;
        // rightAnchor[1] copies leftAnchor[1], which is 238.
        Layout.rightAnchor[0] = 318; Layout.rightAnchor[1] = Layout.leftAnchor[1];
        Layout.sideMargin = 7;

        Layout.edgePad = 5;
        Layout.edgeLine = 2;
        // This is 240 - 24 - 2 - 1 = 213, and listBottom below reads it.
        Layout.contentBottom = screenHeight - bottomBarHeight - edgeLine - 1;
        Layout.rightEdge = 310;
        Layout.listTop = ((Fonts.largeFont.getHeight() * 2) / 3) + edgePad;
        Layout.thumbWidth  = 32;
        Layout.thumbPad = 5;
        // This is 213 - 24 - (5 << 1) = 179.
        Layout.listBottom = contentBottom - bottomBarHeight - (edgePad << 1);
        Layout.sideBarWidth = 40;
        Layout.rowHeight = 22;
        Layout.maxVisibleRows = 8;
        Layout.visibleRowsSmall = maxVisibleRows - 1;
        Layout.scrollbarWidth = 10;
        // buttonGap, innerPad and rowSpacing are all set above, giving 27 + 6 + 20 = 53.
        Layout.buttonRowHeight = buttonGap + innerPad + rowSpacing;
        // This is 5 + 310 - 10 = 305.
        Layout.scrollbarX  = edgePad + rightEdge - scrollbarWidth;
        Layout.scrollbarRight = screenWidth - scrollbarWidth;
        // This is 240 - 24 - 53 = 163.
        Layout.panelHeight = screenHeight - bottomBarHeight - buttonRowHeight;

        Layout.textX = 69;
        Layout.labelY = 38;
        Layout.textAnchor = 4;
        Layout.iconColumnX = 48;
        Layout.tabsBottom = listTop + rowHeight * 3;
        Layout.gapSmall = 10;
        Layout.mediumY = 137;
        Layout.dotSize = 9;
        Layout.dotGap = 2;
        Layout.labelPad = 10;
        Layout.labelPadY = 10;
        Layout.bubbleGap = 3;

        Layout.columns = 2;
        Layout.rows = 4;

        // Called last, so it sees every field set above, including columns and rows.
        deriveSlots();
    }
}
