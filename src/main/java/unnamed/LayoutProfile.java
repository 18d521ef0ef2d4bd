/*
 * Fills the shared Layout fields. Profile 0 sets fixed pixel values for a 240 by 320 screen; any
 * other profile sets layoutMode to 1 and hands over to LayoutConstants.init. In profile 0, several
 * values are derived from fields assigned earlier in the same block, so the assignment order
 * matters, and deriveSlots runs only after every field is set.
 */
package unnamed;

public final class LayoutProfile
{
   /**
    * 0 after the fixed profile, 1 after LayoutConstants.init.
    */
   public static int layoutMode;

   public static final void applyProfile(int profile)
   {
      if (profile == 0)
      {
         layoutMode = 0;
         Layout.screenWidth = 240;
         Layout.screenHeight = 320;
         Layout.centerX = 120;
         Layout.centerY = 160;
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
         Layout.buttonGap = 27;
         Layout.borderSize = 5;
         Layout.borderGap = 5;
         Layout.tabHeight = 20;
         Layout.tickGap = 6;
         Layout.labelMaxWidth = 100;
         Layout.bottomBarHeight = 24;
         Layout.panelOffset = 50;
         Layout.padX = 7;
         Layout.insetX = 8;
         Layout.headerHeight = 24;
         // Depends on font heights, so Fonts must be set up before applyProfile is called.
         Layout.contentTop = Fonts.largeFont.getHeight() * 2 / 3 + Layout.headerHeight;
         // arrowSize is 14, so arrowSpan is 29.
         Layout.arrowSize = 9 + 5 + 0;
         Layout.arrowSpan = Layout.arrowSize + 15;
         Layout.bannerHeight = 56;
         Layout.rowSpacing = 20;
         Layout.iconGap = 8;
         Layout.menuHeight = 28;
         Layout.tabRowHeight = 24;
         Layout.dividerGap = 3;
         Layout.innerPad = 6;
         Layout.thinLine = 2;
         Layout.labelSpacing = 15;
         Layout.zeroOffset = 1;
         Layout.visibleRowCounts[0] = 12;
         Layout.visibleRowCounts[1] = 7;
         Layout.visibleRowCounts[2] = 7;
         Layout.visibleRowCounts[3] = 7;
         Layout.visibleRowCounts[4] = 7;
         Layout.visibleRowCounts[5] = 7;
         Layout.visibleRowCounts[6] = Layout.columns * Layout.rows;
         Layout.visibleRowCounts[7] = 7;
         Layout.visibleRowCounts[8] = 7;
         Layout.visibleRowCounts[9] = 6;
         Layout.barX = 120;
         Layout.barY = 192;
         Layout.barWidth = 180;
         Layout.bodyGap = 20;
         // With barX 120 and barWidth 180 the left edge is 30; textY becomes 192 + 20 * 1.2 = 216,
         // and rowInset 18.
         Layout.leftEdge = Layout.barX - Layout.barWidth / 2;
         Layout.textY = (short)(Layout.barY + Layout.bodyGap * 1.2);
         Layout.rowInset = Layout.barWidth / 10;
         Layout.tabGap = 6;
         Layout.lineHeight = (int)(Fonts.captionFont.getHeight() * 1.3);
         Layout.leftAnchor[0] = 1;
         Layout.leftAnchor[1] = 318;
         Layout.rightAnchor[0] = 238;
         Layout.rightAnchor[1] = 318;
         Layout.sideMargin = 10;
         Layout.edgePad = 5;
         Layout.edgeLine = 5;
         // 320 - 24 - 10 gives 286, so listBottom below becomes 236.
         Layout.contentBottom = 320 - Layout.bottomBarHeight - 10;
         Layout.rightEdge = 230;
         Layout.listTop = Fonts.largeFont.getHeight() * 2 / 3 + 5;
         Layout.thumbWidth = 55;
         Layout.thumbPad = 20;
         Layout.listBottom = Layout.contentBottom - 50;
         Layout.sideBarWidth = 40;
         Layout.rowHeight = 22;
         Layout.maxVisibleRows = 11;
         Layout.visibleRowsSmall = 10;
         Layout.scrollbarWidth = 10;
         // buttonRowHeight is 27 + 6 + 20 = 53, scrollbarX is 5 + 230 - 10 = 225, scrollbarRight
         // is 230, and panelHeight is 320 - 24 - 53 = 243.
         Layout.buttonRowHeight = Layout.buttonGap + Layout.innerPad + Layout.rowSpacing;
         Layout.scrollbarX = Layout.edgePad + Layout.rightEdge - Layout.scrollbarWidth;
         Layout.scrollbarRight = 240 - Layout.scrollbarWidth;
         Layout.panelHeight = 320 - Layout.bottomBarHeight - Layout.buttonRowHeight;
         Layout.textX = 53;
         Layout.labelY = 15;
         Layout.textAnchor = 4;
         Layout.iconColumnX = 35;
         // Three rows of 22 pixels below listTop.
         Layout.tabsBottom = Layout.listTop + Layout.rowHeight * 3;
         Layout.gapSmall = 15;
         Layout.mediumY = 213;
         Layout.dotSize = 2;
         Layout.dotGap = 9;
         Layout.labelPad = 10;
         Layout.labelPadY = 10;
         Layout.bubbleGap = 3;
         Layout.columns = 3;
         Layout.rows = 3;

         // Runs after every field above is assigned.
         Layout.deriveSlots();
      }
      else
      {
         layoutMode = 1;
         LayoutConstants.init();
      }
   }
}
