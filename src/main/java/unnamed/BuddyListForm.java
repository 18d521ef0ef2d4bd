package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BuddyListForm extends ListScreen
{
   private short okAction = -1, cancelAction = -1;
   private Vector lines, links;
   private Link selected;
   private int fontHeight;
   private String message;
   private boolean wideLayout = false;

   public BuddyListForm(MainCanvas app)
   {
      super(app, (byte) 0);
   }

   public BuddyListForm(MainCanvas app, String title, String message)
   {
      super(app, (byte) 0);
      this.title = title;
      this.message = message;
      layout(message, false);
   }

   public BuddyListForm(MainCanvas app, String title, String message, boolean wide)
   {
      super(app, (byte) 0);
      this.title = title;
      this.message = message;
      wideLayout = true;
      layout(message, true);
   }

   public BuddyListForm(MainCanvas app, short okAction, String title, String message)
   {
      this(app, title, message);
      this.okAction = okAction;
   }

   public BuddyListForm(MainCanvas app, short okAction, short cancelAction, String title, String message)
   {
      this(app, title, message);
      this.okAction = okAction;
      this.cancelAction = cancelAction;
   }

   public final void initScreen()
   {
      super.initScreen();
      if (message != null)
      {
         layout(message, wideLayout);
      }
   }

   public final void layout(String text, boolean wide)
   {
      if (labels == null)
      {
         labels = Resources.privacyLabels;
      }
      if (title == null)
      {
         title = "";
      }

      // Sizes

      fontHeight = Fonts.captionFont.getHeight();
      rowGap = ScreenLayout.itemSpacing;
      textAnchor = Graphics.LEFT;
      visibleRows = (height - (int)(ScreenLayout.lineSpacing * 1.2)) / (fontHeight * 4 / 3) - 1;
      highlightEnabled = false;
      scrollOffset = 0;
      if (wide)
      {
         width = (int)(ScreenLayout.screenWidth * 0.95);
         x = ScreenLayout.centerX - (width >> 1);
         textX = x + (width / 20) + (ScreenLayout.scrollbarWidth >> 1);
         lines = AppUtil.wrapText(text, (int)(width * 0.925 - ScreenLayout.scrollbarWidth), Fonts.captionFont, false, true);
      }
      else
      {
         width = (int)(ScreenLayout.screenWidth * 0.80);
         x = ScreenLayout.centerX - (width >> 1);
         textX = x + (width / 10) + (ScreenLayout.scrollbarWidth >> 1);
         lines = AppUtil.wrapText(text, (int)(width * 0.85 - ScreenLayout.scrollbarWidth), Fonts.captionFont, false, true);
      }
      itemCount = lines.size();

      if (itemCount > visibleRows && scrollable)
      {
         textX -= (ScreenLayout.scrollbarWidth >> 1);
      }

      // Create item lists with only links

      if (links == null)
      {
         links = new Vector();
      }
      if (lines != null)
      {
         for (int i = 0; i < lines.size(); i++)
         {
            for (int j = 0; j < ((Vector)lines.elementAt(i)).size(); j++)
            {
               if (((Vector)lines.elementAt(i)).elementAt(j) instanceof Link)
               {
                  links.addElement(((Vector)lines.elementAt(i)).elementAt(j));
                  ((Link)links.lastElement()).pageIndex = i;
                  ((Link)links.lastElement()).indexInList = links.size() - 1;
               }
            }
         }
      }

      // Select the first link

      if (links.size() > 0)
      {
         selected = (Link)links.firstElement();
         selected.focused = true;
      }

      // Vertical position and size

      height = (itemCount + 1) * (fontHeight * 4 / 3) + (int)(ScreenLayout.lineSpacing * 1.2);
      if (height > ScreenLayout.maxPanelHeight)
      {
         height = ScreenLayout.maxPanelHeight;
      }
      if (itemCount <= visibleRows)
      {
         y = ((ScreenLayout.maxPanelHeight + ScreenLayout.screenTop) >> 1) - (height >> 1);
      }

      // Alignment

      if (textAnchor == Graphics.HCENTER)
      {
         textX = ScreenLayout.centerX;
      }

      AppStore.alertAccepted = false;
   }

   public void onLeftSoftKey()
   {
      AppStore.alertAccepted = true;
      app.closeAlert();
      if (okAction != -1)
      {
         if (app.subScreen != null && app.nextScreenId == okAction)
         {
            app.back();
         }
         else
         {
            app.switchScreen(okAction);
         }
      }
      else
      {
         app.back();
      }
      synchronized (app.resultLock)
      {
         app.resultLock.notify();
      }
   }

   public void onHide()
   {
      if (labels.length > 1 && !labels[1].equals(""))
      {
         AppStore.alertAccepted = false;
         app.closeAlert();
         if (cancelAction >= 0)
         {
            app.switchScreen(cancelAction);
         }
         synchronized (app.resultLock)
         {
            app.resultLock.notify();
         }
      }
   }

   final boolean moveUp()
   {
      if (lines != null)
      {
         if (scrollOffset > 0)
         {
            scrollOffset--;

            // Select previous link

            if (selected != null)
            {
               if (selected.indexInList != 0)
               {
                  if (((Link)links.elementAt(selected.indexInList - 1)).pageIndex > scrollOffset)
                  {
                     selected.focused = false;
                     selected = (Link)links.elementAt(selected.indexInList - 1);
                     selected.focused = true;
                  }
               }
            }
         }
      }
      return false;
   }

   final boolean moveDown()
   {
      if (lines != null)
      {
         if (scrollOffset < itemCount - visibleRows)
         {
            scrollOffset++;

            // Select next link

            if (selected != null)
            {
               if (selected.indexInList != links.size() - 1)
               {
                  if (((Link)links.elementAt(selected.indexInList + 1)).pageIndex < scrollOffset + visibleRows)
                  {
                     selected.focused = false;
                     selected = (Link)links.elementAt(selected.indexInList + 1);
                     selected.focused = true;
                  }
               }
            }
         }
      }
      return false;
   }

   void moveLeft()
   {
      if (lines != null)
      {
         if (scrollOffset > 5)
         {
            scrollOffset -= 5;
         }
         else
         {
            scrollOffset = 0;
         }

         // Select previous link

         if (selected != null)
         {
            if (selected.indexInList != 0)
            {
               if (((Link)links.elementAt(selected.indexInList - 1)).pageIndex > scrollOffset)
               {
                  selected.focused = false;
                  selected = (Link)links.elementAt(selected.indexInList - 1);
                  selected.focused = true;
               }
            }
         }
         app.refreshScreens();
      }
   }

   void moveRight()
   {
      if (lines != null)
      {
         if (scrollOffset < itemCount - visibleRows - 5)
         {
            scrollOffset += 5;
         }
         else
         {
            scrollOffset = itemCount - visibleRows;
            if (scrollOffset < 0)
            {
               scrollOffset = 0;
            }
         }

         // Select next link

         if (selected != null)
         {
            if (selected.indexInList != links.size() - 1)
            {
               if (((Link)links.elementAt(selected.indexInList + 1)).pageIndex < scrollOffset + visibleRows)
               {
                  selected.focused = false;
                  selected = (Link)links.elementAt(selected.indexInList + 1);
                  selected.focused = true;
               }
            }
         }
         app.refreshScreens();
      }
   }

   final void onRightSoftKey()
   {
      if (selected != null)
      {
         try
         {
            if (app.nulaz.platformRequest(selected.url))
            {
               app.showAlert(Resources.cannotOpenLink, Resources.openLabel);
            }
         }
         catch (Exception e)
         {
         }
      }
      else
      {
         onLeftSoftKey();
      }
   }

   public void paint(Graphics g)
   {
      // Background

      UiPainter.drawTiledPattern(g, x, y, width, height);

      // Content

      g.setColor(0xffffff);
      g.fillRect(x, y, width, height);

      // Header

      drawHeader(g, false);

      // Content

      if (lines != null)
      {
         drawItems(g);
         if (itemCount > visibleRows && scrollable)
         {
            UiPainter.drawVerticalBar(g, x + width - ScreenLayout.scrollbarWidth, y + ScreenLayout.topBarHeight, height - ScreenLayout.topBarHeight, visibleRows, scrollOffset, itemCount);
         }
      }

      // Softkeys

      drawLabels(g);
   }

   // Draw the visible text lines with a light shadow

   final void drawItems(Graphics g)
   {
      int rows = visibleRows;
      if (itemCount < visibleRows)
      {
         rows = itemCount;
      }
      for (int i = scrollOffset; i < scrollOffset + rows; i++)
      {
         UiPainter.drawTextBlock(g, (Vector)lines.elementAt(i), textX - 4, y + fontHeight / 6 + (fontHeight * 4) / 3 * (i - scrollOffset) + fontHeight + (int)(ScreenLayout.lineSpacing * 1.2) + 1, Fonts.captionFont, 0xeeeeee);
         UiPainter.drawTextBlock(g, (Vector)lines.elementAt(i), textX - 5, y + fontHeight / 6 + (fontHeight * 4) / 3 * (i - scrollOffset) + fontHeight + (int)(ScreenLayout.lineSpacing * 1.2), Fonts.captionFont, 0x333333);
      }
   }

}
