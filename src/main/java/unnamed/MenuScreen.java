/*
 * Shows the main menu as a grid of tab images inside a white panel, and keeps the highlighted cell
 * in selectedIndex. When either soft key is pressed, it opens the matching screen through the
 * controller. The constructor copies geometry from Layout via initScreen and preselects the tab of
 * the screen being left. The four move methods change only selectedIndex, and paint reads it to
 * pick the caption from Resources.screenNames and to place the selection marker. Navigation picks
 * its branch from the screen's shape, while paint picks a three- or five-column layout from
 * LayoutProfile.layoutMode and resets columns to match.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid menu of page tabs plus one extra bookmark cell. selectedIndex runs from 0 to pageCount; the
 * value pageCount stands for the bookmark cell, which is only reachable while bookmarkLoaded is
 * set and bookmarkUrl is non-empty.
 */
public final class MenuScreen extends BaseCanvas {
   /**
    * Besides gating the bookmark cell in every move method, a true value makes paint replace
    * bookmarkIcon with Images.bookmarkImage on each repaint.
    */
   public static boolean bookmarkLoaded = false;
   public static String bookmarkUrl;
   private Image[] pageImages;
   /**
    * Static, so the resource icon is loaded once and shared by every MenuScreen instance; it stays
    * null if that load throws.
    */
   private static Image bookmarkIcon;
   private int selectedIndex;
   /**
    * Set by initScreen from the screen's shape and set again by every paint from
    * LayoutProfile.layoutMode; the move methods use whichever value is current.
    */
   private int columns;
   /**
    * Computed only in landscape, as the number of grid rows needed for pageCount tabs; only the
    * landscape branches of moveUp and moveDown read it, to wrap vertically.
    */
   private int rowCount;
   private String selectedLabel;
   private int panelWidth;
   private int panelHeight;
   private int panelX;
   private int panelY;
   private int labelX;
   private int pageCount;

   /**
    * Starts on index 1 with select/exit soft keys. When the current screenId is 2 to 7, it
    * switches to select/back and highlights that screen's tab. For example, screenId 4 selects
    * index 2, while screenId 2 keeps index 1.
    */
   public MenuScreen(MainCanvas canvas) {
      super(canvas);
      this.pageImages = new Image[7];
      this.selectedIndex = 1;
      this.pageCount = 0;
      title = null;
      this.columns += 2;
      this.pageImages = Images.getTabImages();
      // The bookmark cell's index is this count, so it moves whenever the number of tab images
      // returned above changes.
      this.pageCount = this.pageImages.length;
      // Must follow the pageCount assignment, because initScreen divides pageCount by the column
      // count to get rowCount.
      initScreen();
      // Must run after selectedIndex is set and indexes screenNames, so screenNames needs at
      // least pageCount + 1 entries for the bookmark cell to paint.
      this.selectedLabel = Resources.screenNames[this.selectedIndex];
      // The load is tried only while the shared icon is still null; any exception is swallowed.
      if(bookmarkIcon == null) {
         try {
            bookmarkIcon = Image.createImage("/org/torvevio/nulaz/images/240/mb.png");
         } catch (Exception e) {
         }
      }

      labels = Resources.selectExitKeys;
      if(canvas.screenId >= 2 && canvas.screenId <= 7) {
         labels = Resources.selectBackKeys;
         switch(canvas.screenId) {
         case 3:
            this.selectedIndex = 0;
            break;
         case 4:
            this.selectedIndex = 2;
            break;
         case 5:
            this.selectedIndex = 3;
            break;
         case 6:
            this.selectedIndex = 4;
            break;
         case 7:
            this.selectedIndex = 1;
            break;
         case 8:
            this.selectedIndex = 5;
         }

      }
   }

   /**
    * Copies the panel geometry from Layout. It uses 3 columns when the screen is taller than wide,
    * and otherwise 5 columns with rowCount = ceil(pageCount / 5); for example, 7 tabs give 2 rows.
    * Needs to run again whenever Layout changes, so that navigation sees the new grid.
    */
   public final void initScreen() {
      this.panelX = Layout.panelX;
      this.panelY = Layout.panelY;
      this.panelWidth = Layout.panelWidth;
      this.panelHeight = Layout.panelHeight;
      this.labelX = Layout.centerX;
      if(Layout.screenHeight > Layout.screenWidth) {
         this.columns = 3;
      } else {
         this.columns = 5;
         this.rowCount = (int)Math.ceil((double)this.pageCount / (double)this.columns);
      }
   }

   /**
    * Logs a GotoMainScreen event whose Screen value comes from StringTables.menuItems, then
    * switches screens. Neither the menuItems index nor the screen id follows selectedIndex order:
    * index 3, for example, logs menuItems[5] and switches to screen 5.
    */
   final void onRightSoftKey() {
      Hashtable data = new Hashtable();
      switch(this.selectedIndex) {
      case 0:
         data.put("Screen", StringTables.menuItems[0]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)2);
         break;
      case 1:
         data.put("Screen", StringTables.menuItems[1]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)6);
         break;
      case 2:
         data.put("Screen", StringTables.menuItems[2]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)3);
         break;
      case 3:
         data.put("Screen", StringTables.menuItems[5]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)5);
         break;
      case 4:
         data.put("Screen", StringTables.menuItems[6]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)7);
         break;
      case 5:
         data.put("Screen", StringTables.menuItems[3]);
         Analytics.logEvent("GotoMainScreen", data);
         this.controller.switchScreen((short)4);
         break;
      case 6:
         data.put("Screen", StringTables.menuItems[4]);
         Analytics.logEvent("GotoMainScreen", data);
         // Only index 6 sets AppStore.currentItem, to the account, before switching to screen 101.
         AppStore.currentItem = AppStore.account;
         this.controller.switchScreen((short)101);
         break;
      case 7:
         // Index 7 does nothing unless bookmarkUrl is non-empty; it then passes the URL to
         // AppUtil.openUrl instead of switching screens.
         if(bookmarkUrl != null && bookmarkUrl.length() > 0) {
            AppUtil.openUrl(this.controller, bookmarkUrl);
         }
      }

   }

   public final void onLeftSoftKey() {
      // Both soft keys act as select.
      this.onRightSoftKey();
   }

   public final void onHide() {
      // Hiding the menu raises the exit alert of kind 102, then refreshes the controller's
      // screens.
      this.controller.showAlertKind(Resources.exitText, Resources.exitTitle, (short)102, true);
      this.controller.refreshScreens();
   }

   /**
    * Returns true in every branch. Portrait example with pageCount 7 and 3 columns: up from 4 goes
    * to 1. From 0 or 1 it jumps to the bookmark when one is available, otherwise to 3 or 4. From 2
    * it falls through to the last tab, 6.
    */
   final boolean moveUp() {
      if(Layout.screenHeight > Layout.screenWidth) {
         // The last tab moves up to pageCount - 2, the tab before it, rather than a full row up.
         if(this.selectedIndex == this.pageCount - 1) {
            this.selectedIndex = this.pageCount - 2;
            return true;
         }

         if(this.selectedIndex >= this.columns) {
            this.selectedIndex -= this.columns;
            return true;
         }

         if(this.selectedIndex + 1 != this.columns) {
            if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
               this.selectedIndex = this.pageCount;
               return true;
            }

            this.selectedIndex = this.columns + this.selectedIndex;
            return true;
         }
      } else {
         // Landscape example with pageCount 7, 5 columns and 2 rows: up from 1 gives -4, which
         // wraps to 10 - 4 = 6. Up from 3 gives 8, past the last tab, so it lands on the bookmark
         // or, without one, on 6.
         this.selectedIndex -= this.columns;
         if(this.selectedIndex >= 0) {
            return true;
         }

         this.selectedIndex = this.rowCount * this.columns + this.selectedIndex;
         if(this.selectedIndex < this.pageCount) {
            return true;
         }

         if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
            this.selectedIndex = this.pageCount;
            return true;
         }
      }

      // Reached in portrait from the top-right cell (selectedIndex + 1 == columns), and in
      // landscape when the wrapped cell is empty and no bookmark is available.
      this.selectedIndex = this.pageCount - 1;
      return true;
   }

   /**
    * Always returns true. In portrait, pageCount - 2 steps to pageCount - 1, and the last tab
    * wraps to the top-right cell, columns - 1. Top-row cells drop one row. Any other cell goes to
    * the bookmark when one is available, otherwise back to its top-row column via % columns.
    */
   final boolean moveDown() {
      if(Layout.screenHeight > Layout.screenWidth) {
         if(this.selectedIndex == this.pageCount - 2) {
            this.selectedIndex = this.pageCount - 1;
         } else if(this.selectedIndex == this.pageCount - 1) {
            this.selectedIndex = this.columns - 1;
         } else if(this.selectedIndex < this.columns) {
            this.selectedIndex += this.columns;
         } else if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
            this.selectedIndex = this.pageCount;
         } else {
            this.selectedIndex %= this.columns;
         }
      } else {
         // Landscape example with pageCount 7, 5 columns and 2 rows: down from 3 gives 8, an empty
         // cell before the grid end of 10, so the bookmark or 6 is chosen. Down from 6 gives 11,
         // past the grid, and wraps to 11 % 5 = 1.
         this.selectedIndex += this.columns;
         if(this.selectedIndex >= this.pageCount && this.selectedIndex < this.rowCount * this.columns) {
            if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
               this.selectedIndex = this.pageCount;
            } else {
               this.selectedIndex = this.pageCount - 1;
            }
         } else if(this.selectedIndex >= this.rowCount * this.columns) {
            this.selectedIndex %= this.columns;
         }
      }

      return true;
   }

   /**
    * Left wraps from 0 to the last tab, never onto the bookmark. While a bookmark is available, it
    * sits between pageCount - 2 and pageCount - 1 in the horizontal order. So left from pageCount
    * - 1 enters the bookmark, and left from the bookmark goes to pageCount - 2.
    */
   final void moveLeft() {
      if(this.selectedIndex == 0) {
         this.selectedIndex = this.pageCount - 1;
      } else if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
         if(this.selectedIndex == this.pageCount) {
            this.selectedIndex = this.pageCount - 2;
         } else if(this.selectedIndex == this.pageCount - 1) {
            this.selectedIndex = this.pageCount;
         } else {
            --this.selectedIndex;
         }
      } else {
         --this.selectedIndex;
      }
   }

   /**
    * Mirrors moveLeft: the last tab wraps to 0, and with a bookmark available the horizontal order
    * is pageCount - 2, bookmark, pageCount - 1.
    */
   final void moveRight() {
      if(this.selectedIndex == this.pageCount - 1) {
         this.selectedIndex = 0;
      } else if(bookmarkLoaded && bookmarkUrl != null && bookmarkUrl.length() > 0) {
         if(this.selectedIndex == this.pageCount) {
            this.selectedIndex = this.pageCount - 1;
         } else if(this.selectedIndex == this.pageCount - 2) {
            this.selectedIndex = this.pageCount;
         } else {
            ++this.selectedIndex;
         }
      } else {
         ++this.selectedIndex;
      }
   }

   public final void paint(Graphics graphics) {
      // The caption is re-read on every paint, so the move methods only need to change
      // selectedIndex.
      this.selectedLabel = Resources.screenNames[this.selectedIndex];
      // Mode 0 draws three columns, with the bookmark and the last tab in an extra final row. Any
      // other mode draws five columns, with the bookmark after the last tab.
      if(LayoutProfile.layoutMode == 0) {
         graphics.setColor(0x88c6e8);
         graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
         UiPainter.drawStatusBar(graphics, this.controller);
         UiPainter.drawTiledPattern(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         graphics.setColor(0xffffff);
         graphics.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         this.drawLabel(graphics);
         if(bookmarkLoaded) {
            bookmarkIcon = Images.bookmarkImage;
         }

         // Overrides the value from initScreen, so the move methods also see three columns after
         // this mode has painted.
         this.columns = 3;
         int imageWidth = this.pageImages[0].getWidth();
         // Shift binds looser than subtraction, so this is (screenWidth - 3 * imageWidth) / 4:
         // four equal gaps around three tabs. For example, (240 - 180) >> 2 = 15 for 60-pixel
         // tabs.
         int spacing = Layout.screenWidth - this.columns * imageWidth >> 2;
         int tabX = spacing;
         int tabY = Layout.listTop;
         // The panel height, minus 1.2 text lines and three tab heights, is split into quarters;
         // imageWidth doubles as the row height.
         int rowGap = Layout.panelHeight - (int)((double)Layout.lineHeight * 1.2D) - this.columns * imageWidth >> 2;
         int selectedX = 0;
         int selectedY = 0;

         // the last tab is drawn separately, in the row of the bookmark icon
         for(int index = 0; index < this.pageCount - 1; ++index) {
            // Index 0 also starts a row, so the first row sits one full row step below listTop.
            if(index % this.columns == 0) {
               tabY += imageWidth + rowGap;
               tabX = spacing;
            }

            // The status icons are drawn before the tab image, so the tab is painted over them.
            // Their point works out to about tabX + imageWidth / 2, the tab's horizontal centre.
            if(this.pageImages[index] == Images.profileTab) {
               int offsetX = imageWidth - MapObject.iconWidth >> 1;
               int offsetY = this.pageImages[0].getHeight() - MapObject.iconHeight >> 1;
               UiPainter.drawUnitStatusIcons(graphics, tabX + (MapObject.iconWidth >> 1) + offsetX, tabY + (MapObject.iconHeight >> 1) + offsetY, AppStore.account);
            }

            graphics.drawImage(this.pageImages[index], tabX, tabY, Graphics.LEFT | Graphics.TOP);
            // count badge on the sixth tab
            if(index == 5 && AppStore.unreadChatIds != null && AppStore.unreadChatIds.size() != 0) {
               String count = String.valueOf(AppStore.unreadChatIds.size());
               int textWidth = Fonts.largeFont.stringWidth(count);
               int textHeight = Fonts.largeFont.getHeight();
               // The badge box is textWidth + 6 by textHeight + 4, set 7 pixels in from the tab's
               // bottom-right corner.
               int x = tabX + this.pageImages[index].getWidth() - textWidth - 6 - 7;
               int y = tabY + this.pageImages[index].getHeight() - textHeight - 4 - 7;
               graphics.setColor(0xff0000);
               graphics.fillRoundRect(x, y, textWidth + 6, textHeight + 4, 15, 15);
               // The count is drawn twice, black one pixel up and left, then white, giving a
               // shadow.
               UiPainter.drawText(graphics, count, x + 3 + (textWidth >> 1) - 1, y + 3 + (textHeight >> 1) + (textHeight >> 3) - 1, Fonts.largeFont, 0, Graphics.HCENTER);
               UiPainter.drawText(graphics, count, x + 3 + (textWidth >> 1), y + 3 + (textHeight >> 1) + (textHeight >> 3), Fonts.largeFont, 0xffffff, Graphics.HCENTER);
            }

            if(index == this.selectedIndex) {
               // Only recorded here; the marker is drawn after every tab so it sits on top.
               selectedX = tabX;
               selectedY = tabY;
            }

            tabX += imageWidth + spacing;
         }

         // The extra row holds the bookmark in the first column and the last tab in the third.
         int iconY = tabY + (imageWidth + rowGap);
         int iconX = spacing;
         graphics.drawImage(bookmarkIcon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
         if(this.selectedIndex == this.pageCount) {
            graphics.setColor(0);
            graphics.drawRect(iconX, iconY, bookmarkIcon.getWidth(), bookmarkIcon.getHeight());
            graphics.setColor(0xffffff);
            graphics.drawRect(iconX + 1, iconY + 1, bookmarkIcon.getWidth() - 2, bookmarkIcon.getHeight() - 2);
            graphics.setColor(0);
            graphics.drawRect(iconX + 2, iconY + 2, bookmarkIcon.getWidth() - 4, bookmarkIcon.getHeight() - 4);
            // Besides the triple frame around the icon, the selectedTab marker is drawn one column
            // to the right, over the middle cell.
            graphics.drawImage(Images.selectedTab, iconX + spacing + imageWidth + Layout.iconInset, iconY + Layout.iconInset, Graphics.LEFT | Graphics.TOP);
         }

         int lastX = spacing + (imageWidth + spacing << 1);
         graphics.drawImage(this.pageImages[this.pageCount - 1], lastX, iconY, Graphics.LEFT | Graphics.TOP);
         if(this.pageCount - 1 == this.selectedIndex) {
            selectedX = lastX;
            selectedY = iconY;
         }

         // A selected bookmark already has its own frame, so the tab marker is skipped.
         if(this.selectedIndex != this.pageCount) {
            graphics.drawImage(Images.selectedTab, selectedX + Layout.iconInset, selectedY + Layout.iconInset, Graphics.LEFT | Graphics.TOP);
         }

         UiPainter.drawNotice(graphics);
         // drawLabel left the clip on the panel; it is reset so that super.paint can draw anywhere
         // on the screen.
         graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
         super.paint(graphics);
      } else {
         graphics.setColor(0x88c6e8);
         graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
         UiPainter.drawStatusBar(graphics, this.controller);
         UiPainter.drawTiledPattern(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         graphics.setColor(0xffffff);
         graphics.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         this.drawLabel(graphics);
         if(bookmarkLoaded) {
            bookmarkIcon = Images.bookmarkImage;
         }

         this.columns = 5;
         int imageWidth = this.pageImages[0].getWidth();
         int selectedX = 0;
         int selectedY = 0;
         // Centres a row of five tabs with 2-pixel gaps, (panelWidth - (5 * imageWidth + 8)) >> 1.
         // For example, (300 - 258) >> 1 = 21 for 50-pixel tabs.
         int tabX = this.panelX + (this.panelWidth - (imageWidth + 2) * this.columns + 2 >> 1);
         int tabY = Layout.listTop;

         for(int index = 0; index < this.pageCount; ++index) {
            if(index % this.columns == 0) {
               // Rows here are stepped by imageWidth plus a fixed 6 pixels.
               tabY += imageWidth + 6;
               tabX = this.panelX + (this.panelWidth - (imageWidth + 2) * this.columns + 2 >> 1);
            }

            if(this.pageImages[index] == Images.profileTab) {
               // The status icons use a fixed 4-pixel inset here instead of the centring used in
               // mode 0.
               UiPainter.drawUnitStatusIcons(graphics, tabX + (MapObject.iconWidth >> 1) + 4, tabY + (MapObject.iconHeight >> 1) + 4, AppStore.account);
            }

            graphics.drawImage(this.pageImages[index], tabX, tabY, Graphics.LEFT | Graphics.TOP);
            // count badge on the sixth tab
            if(index == 5 && AppStore.unreadChatIds != null && AppStore.unreadChatIds.size() != 0) {
               String count = String.valueOf(AppStore.unreadChatIds.size());
               int textWidth = Fonts.largeFont.stringWidth(count);
               int textHeight = Fonts.largeFont.getHeight();
               int x = tabX + this.pageImages[index].getWidth() - textWidth - 6 - 7;
               int y = tabY + this.pageImages[index].getHeight() - textHeight - 4 - 7;
               graphics.setColor(0xff0000);
               graphics.fillRoundRect(x, y, textWidth + 6, textHeight + 4, 15, 15);
               UiPainter.drawText(graphics, count, x + 3 + (textWidth >> 1) - 1, y + 3 + (textHeight >> 1) + (textHeight >> 3) - 1, Fonts.largeFont, 0, Graphics.HCENTER);
               UiPainter.drawText(graphics, count, x + 3 + (textWidth >> 1), y + 3 + (textHeight >> 1) + (textHeight >> 3), Fonts.largeFont, 0xffffff, Graphics.HCENTER);
            }

            if(index == this.selectedIndex) {
               selectedX = tabX;
               selectedY = tabY;
            }

            tabX += imageWidth + 2;
         }

         // The bookmark goes half a step past where the next tab would start, on the row of the
         // last tab.
         int iconX = tabX + (imageWidth + 2 >> 1);
         graphics.drawImage(bookmarkIcon, iconX, tabY, Graphics.LEFT | Graphics.TOP);
         if(this.selectedIndex == this.pageCount) {
            graphics.setColor(0);
            graphics.drawRect(iconX, tabY, bookmarkIcon.getWidth(), bookmarkIcon.getHeight());
            graphics.setColor(0xffffff);
            graphics.drawRect(iconX + 1, tabY + 1, bookmarkIcon.getWidth() - 2, bookmarkIcon.getHeight() - 2);
            graphics.setColor(0);
            graphics.drawRect(iconX + 2, tabY + 2, bookmarkIcon.getWidth() - 4, bookmarkIcon.getHeight() - 4);
         } else {
            // Unlike mode 0, a selected bookmark gets only its frame, with no tab marker.
            graphics.drawImage(Images.selectedTab, selectedX + Layout.iconInset, selectedY + Layout.iconInset, Graphics.LEFT | Graphics.TOP);
         }

         UiPainter.drawNotice(graphics);
         graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
         super.paint(graphics);
      }

   }

   /**
    * Clips to the panel plus one pixel, because drawRect covers width + 1 by height + 1 pixels and
    * would otherwise lose its right and bottom edges. The clip stays in force while paint draws
    * the grid. The caption is centred on labelX with a black shadow one pixel up and left.
    */
   private void drawLabel(Graphics graphics) {
      graphics.setClip(this.panelX, this.panelY, this.panelWidth + 1, this.panelHeight + 1);
      UiPainter.drawGradientFrame(graphics, this.panelX, this.panelY, this.panelWidth + this.panelX, Layout.barHeight);
      graphics.setColor(0);
      graphics.drawRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      UiPainter.drawText(graphics, this.selectedLabel, this.labelX - 1, this.panelY + (int)((double)Layout.lineHeight * 0.7D) - 1, Fonts.largeFont, 0, Graphics.HCENTER);
      UiPainter.drawText(graphics, this.selectedLabel, this.labelX, this.panelY + (int)((double)Layout.lineHeight * 0.7D), Fonts.largeFont, 0xffffff, Graphics.HCENTER);
   }
}
