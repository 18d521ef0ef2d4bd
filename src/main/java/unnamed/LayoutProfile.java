package unnamed;

public final class LayoutProfile
{
   public static int layoutMode;

   public static final void applyProfile(int profile)
   {
      if (profile == 0)
      {
         layoutMode = 0;
         ScreenLayout.screenWidth = 240;
         ScreenLayout.screenHeight = 320;
         LayoutMetrics.centerX = 120;
         LayoutMetrics.centerY = 160;
         LayoutMetrics.titleHeight = 15;
         LayoutMetrics.itemHeight = 16;
         LayoutMetrics.cellHeight = 16;
         LayoutMetrics.textOffset = 15;
         LayoutMetrics.listWidth = 150;
         LayoutMetrics.iconSize = 18;
         LayoutMetrics.iconPad = 9;
         LayoutMetrics.smallPad = 10;
         LayoutMetrics.labelHeight = 15;
         LayoutMetrics.buttonWidth = 27;
         LayoutMetrics.buttonHeight = 27;
         LayoutMetrics.borderWidth = 5;
         LayoutMetrics.borderGap = 5;
         LayoutMetrics.tabWidth = 20;
         LayoutMetrics.tabGap = 6;
         LayoutMetrics.panelHeight = 100;
         LayoutMetrics.footerHeight = 24;
         LayoutMetrics.rowOffset = 50;
         LayoutMetrics.smallGap = 7;
         LayoutMetrics.minGap = 8;
         LayoutMetrics.headerHeight = 24;
         LayoutMetrics.headerBottom = Fonts.largeFont.getHeight() * 2 / 3 + LayoutMetrics.headerHeight;
         LayoutMetrics.bubbleSize = 9 + 5 + 0;
         LayoutMetrics.bubbleLarge = LayoutMetrics.bubbleSize + 15;
         LayoutMetrics.boxHeight = 56;
         LayoutMetrics.boxGap = 20;
         LayoutMetrics.innerPad = 8;
         LayoutMetrics.bigButton = 28;
         LayoutMetrics.buttonSpacing = 24;
         LayoutMetrics.tickSize = 3;
         LayoutMetrics.tickGap = 6;
         LayoutMetrics.lineWidth = 2;
         LayoutMetrics.sliderHeight = 15;
         LayoutMetrics.strokeWidth = 1;
         LayoutMetrics.columnWidths[0] = 12;
         LayoutMetrics.columnWidths[1] = 7;
         LayoutMetrics.columnWidths[2] = 7;
         LayoutMetrics.columnWidths[3] = 7;
         LayoutMetrics.columnWidths[4] = 7;
         LayoutMetrics.columnWidths[5] = 7;
         LayoutMetrics.columnWidths[6] = ScreenLayout.columnUnit * ScreenLayout.columnCount;
         LayoutMetrics.columnWidths[7] = 7;
         LayoutMetrics.columnWidths[8] = 7;
         LayoutMetrics.columnWidths[9] = 6;
         LayoutMetrics.mapCenterX = 120;
         LayoutMetrics.mapTop = 192;
         LayoutMetrics.mapWidth = 180;
         LayoutMetrics.mapPad = 20;
         LayoutMetrics.mapLeft = LayoutMetrics.mapCenterX - LayoutMetrics.mapWidth / 2;
         LayoutMetrics.mapRight = (short)(LayoutMetrics.mapTop + LayoutMetrics.mapPad * 1.2);
         LayoutMetrics.mapUnit = LayoutMetrics.mapWidth / 10;
         LayoutMetrics.mapGap = 6;
         LayoutMetrics.mapRowHeight = (int)(Fonts.captionFont.getHeight() * 1.3);
         LayoutMetrics.bottomRowX[0] = 1;
         LayoutMetrics.bottomRowX[1] = 318;
         LayoutMetrics.bottomRowY[0] = 238;
         LayoutMetrics.bottomRowY[1] = 318;
         LayoutMetrics.sideMargin = 10;
         LayoutMetrics.topMargin = 5;
         LayoutMetrics.edgeMargin = 5;
         LayoutMetrics.contentRight = 320 - LayoutMetrics.footerHeight - 10;
         LayoutMetrics.contentBottom = 230;
         LayoutMetrics.footerTop = Fonts.largeFont.getHeight() * 2 / 3 + 5;
         LayoutMetrics.wideBox = 55;
         LayoutMetrics.listIndent = 20;
         LayoutMetrics.listRight = LayoutMetrics.contentRight - 50;
         LayoutMetrics.iconBox = 40;
         LayoutMetrics.arrowRowHeight = 22;
         LayoutMetrics.arrowSize = 11;
         LayoutMetrics.arrowPad = 10;
         LayoutMetrics.scrollWidth = 10;
         LayoutMetrics.bottomBarY = LayoutMetrics.buttonHeight + LayoutMetrics.tickGap + LayoutMetrics.boxGap;
         LayoutMetrics.scrollX = LayoutMetrics.topMargin + LayoutMetrics.contentBottom - LayoutMetrics.scrollWidth;
         LayoutMetrics.scrollRight = 240 - LayoutMetrics.scrollWidth;
         LayoutMetrics.bottomBarHeight = 320 - LayoutMetrics.footerHeight - LayoutMetrics.bottomBarY;
         LayoutMetrics.dialogTop = 53;
         LayoutMetrics.dialogGap = 15;
         LayoutMetrics.dialogPad = 4;
         LayoutMetrics.dialogRow = 35;
         LayoutMetrics.bottomBarTop = LayoutMetrics.footerTop + LayoutMetrics.arrowRowHeight * 3;
         LayoutMetrics.tinyGap = 15;
         LayoutMetrics.dialogBottom = 213;
         LayoutMetrics.thinLine = 2;
         LayoutMetrics.ticks = 9;
         LayoutMetrics.labelGap = 10;
         LayoutMetrics.labelPad = 10;
         LayoutMetrics.bubbleGap = 3;
         LayoutMetrics.columnUnit = 3;
         LayoutMetrics.columnCount = 3;
      }
      else
      {
         layoutMode = 1;
         LayoutConstants.init();
      }
   }
}
