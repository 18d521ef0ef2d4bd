/*
 * A two-level help browser. The constructor builds a tree of MenuNode items whose leaves carry
 * help text, gives one child of the root its own list of questions, and links each child to its
 * parent. paint lists the current node's children in a scrolling window and draws an icon for the
 * child under the cursor; moveUp and moveDown move the cursor and the window, wrapping around at
 * either end. Opening a node with children descends into it, opening a leaf logs an analytics
 * event and shows its text in an alert, and onHide climbs back to the parent or, from the root,
 * leaves the help screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class HelpMenuForm extends BaseCanvas
{
   private int cursor;
   private int cursorOffset;
   private int scrollTop;
   private MenuNode rootMenu, currentMenu;
   private MarqueeText highlightRenderer;

   public HelpMenuForm(MainCanvas app)
   {
      super(app);

      // cursor is the selected child index, scrollTop the first visible child, and cursorOffset
      // the cursor's row inside the visible window.
      cursor = cursorOffset = scrollTop = 0;
      labels = Resources.openBackKeys;
      highlightRenderer = new MarqueeText(app);

      MenuNode aboutNode;
      MenuNode faqNode;

      rootMenu = new MenuNode(Resources.rootMenuTitle, null, null);
      aboutNode = new MenuNode(Resources.faqTitle, null, Images.helpTab);
      faqNode = new MenuNode(Resources.termsTitle, null, Images.profileTab);
      rootMenu.children = new MenuNode[]
      {
         new MenuNode(Resources.appInfoTitle, "Developer: Sample Studio\nApplication: Nulaz\nVersion: 0.51", Images.helpTab),
         new MenuNode(Resources.screenNames[1], Resources.mapHelpTextPart1 + Resources.mapHelpTextPart2, Images.mapTab),
         new MenuNode(Resources.screenNames[0], Resources.buddiesHelpText, Images.friendListTab),
         new MenuNode(Resources.screenNames[2], Resources.locationsHelpText, Images.locationListTab),
         new MenuNode(Resources.screenNames[6], Resources.profileHelpText, Images.profileTab),
         new MenuNode(Resources.screenNames[5], Resources.messagesHelpText, Images.chatsTab),
         new MenuNode(Resources.screenNames[3], Resources.settingsHelpText, Images.settingsTab),
         aboutNode, faqNode
      };
      // Parent links let onHide return from a submenu; the root keeps a null parent, which marks
      // the top level.
      for (int i = rootMenu.children.length - 1; i >= 0; i--)
      {
         rootMenu.children[i].parent = rootMenu;
      }

      aboutNode.children = new MenuNode[]
      {
         new MenuNode("What does Nulaz mean?", "Nulaz is a term the native Indians of the Paquoia tribe used for sending smoke signals. They shared their location and they were sending messages to their friends.", Images.helpTab),
         new MenuNode(Resources.permissionHelpTitle, Resources.permissionHelpText, Images.helpTab),
         new MenuNode(Resources.networkErrorHelpTitle, Resources.networkErrorHelpText, Images.helpTab),
         new MenuNode(Resources.minimizeHelpTitle, Resources.minimizeHelpText, Images.helpTab),
         new MenuNode(Resources.accuracyHelpTitle, Resources.accuracyHelpText, Images.helpTab),
         new MenuNode(Resources.privacyHelpTitle, Resources.privacyHelpText, Images.helpTab),
         new MenuNode(Resources.moreQuestionsTitle, Resources.moreQuestionsText, Images.helpTab)
      };
      for (int i = aboutNode.children.length - 1; i >= 0; i--)
      {
         aboutNode.children[i].parent = aboutNode;
      }

      currentMenu = rootMenu;
      onShow();
   }

   // Draw help menu content

   public final void paint(Graphics g)
   {
      int startY, rowStart, listWidth;

      // Background

      g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      g.setColor(0x88c6e8);
      g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      g.setColor(0xeeeeee);
      g.fillRect(0, ScreenLayout.topBarHeight, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      g.setColor(0);
      g.drawLine(0, ScreenLayout.topBarHeight, ScreenLayout.screenWidth, ScreenLayout.topBarHeight);

      // Status bar

      UiPainter.drawStatusBar(g, app);

      // Content

      rowStart = ScreenLayout.contentTop + Images.helpTab.getHeight();
      startY = rowStart + ScreenLayout.gap;
      listWidth = 0;
      // Reserves the scrollbar's width on the right of each row when there are more children than
      // maxVisibleRows.
      if (currentMenu.childCount() > ScreenLayout.maxVisibleRows)
      {
         listWidth += ScreenLayout.scrollbarWidth;
      }
      // Draws at most maxVisibleRows children starting at scrollTop. While the screen is active,
      // the cursor row is filled black and its name scrolls in white; other even rows get a grey
      // band, and their text is truncated.
      for (int i = scrollTop, limit = scrollTop + ScreenLayout.maxVisibleRows; i < limit && i < currentMenu.childCount(); i++)
      {
         if (i == cursor && active)
         {
            g.setColor(0);
            g.fillRoundRect(0, startY + (i - scrollTop) * ScreenLayout.rowHeight - (ScreenLayout.rowHeight >> 1), ScreenLayout.screenWidth - listWidth, ScreenLayout.rowHeight, 0, 0);
            highlightRenderer.drawScrolling(g, currentMenu.children[i].name, ScreenLayout.screenWidth - listWidth - ScreenLayout.scrollbarWidth, ScreenLayout.scrollbarWidth, startY + (i - scrollTop) * ScreenLayout.rowHeight, Fonts.tabFont, 0xffffff, ScreenLayout.iconGap, active);
         }
         else
         {
            if ((i & 1) == 0)
            {
               g.setColor(0xcccccc);
               g.fillRoundRect(0, startY + (i - scrollTop) * ScreenLayout.rowHeight - (ScreenLayout.rowHeight >> 1), ScreenLayout.screenWidth - listWidth, ScreenLayout.rowHeight, 0, 0);
            }
            UiPainter.drawText(g, AppUtil.truncateText(currentMenu.children[i].name, ScreenLayout.screenWidth - ScreenLayout.scrollbarWidth - listWidth, Fonts.captionFont, 3), ScreenLayout.scrollbarWidth, startY + (i - scrollTop) * ScreenLayout.rowHeight, Fonts.captionFont, 0x333333, Graphics.LEFT);
         }
      }
      if (currentMenu.childCount() > ScreenLayout.maxVisibleRows)
      {
         if (active)
         {
            UiPainter.drawVerticalBar(g, ScreenLayout.scrollbarX, ScreenLayout.contentTop, ScreenLayout.pageHeight + ScreenLayout.gap - (ScreenLayout.rowHeight >> 1), ScreenLayout.maxVisibleRows, scrollTop, currentMenu.childCount());
         }
      }
      else
      {
         // When the list fits, the window is pinned to the top.
         scrollTop = 0;
      }

      // Content

      startY = ScreenLayout.centerX;
      // Whatever menu is shown, cursor 4 also draws the account preview and cursor 8 the default
      // avatar, before the icon of the child under the cursor is drawn at the top centre.
      if (cursor == 4)
      {
         UiPainter.drawItemPreview(g, startY, ScreenLayout.contentTop + MapObject.iconHeight / 2 + 6, AppStore.account);
      }
      else if (cursor == 8)
      {
         g.drawImage(Images.defaultAvatar, startY, ScreenLayout.contentTop + 6, Graphics.TOP | Graphics.HCENTER);
      }
      g.drawImage(currentMenu.children[cursor].icon, startY, ScreenLayout.contentTop + 2, Graphics.TOP | Graphics.HCENTER);

      // Notifications

      UiPainter.drawNotice(g);

      // Softkeys

      drawLabels(g);
   }

   public final void onLeftSoftKey()
   {
      // Both softkeys open the selected item.
      onRightSoftKey();
   }

   public final void onHide()
   {
      // Back is handled only when labels has a second entry. From the root it switches to screen
      // 9; from a submenu it returns to the parent with the cursor and window reset.
      if (labels.length > 1)
      {
         if (currentMenu.parent == null)
         {
            app.switchScreen((short) 9);
         }
         else
         {
            currentMenu = currentMenu.parent;
            scrollTop = cursor = cursorOffset = 0;
            if (currentMenu.parent == null)
            {
               labels = Resources.openBackKeys;
            }
         }
      }
   }

   // HelpMenuForm functions

   final void onRightSoftKey()
   {
      // Index 8 exists only in the root list, since the submenu has seven children, so this branch
      // fires only for the last root entry: it marks the disclaimer accepted and opens screen 201.
      if (cursor == 8)
      {
         DisclaimerScreen.accepted = true;
         app.switchScreen((short) 201);
         return;
      }
      // A node with children is entered with the cursor and window reset and the select/back
      // labels shown.
      if (currentMenu.children[cursor].childCount() > 0)
      {
         currentMenu = currentMenu.children[cursor];
         scrollTop = cursor = cursorOffset = 0;
         labels = Resources.selectBackKeys;
         return;
      }
      Hashtable params = new Hashtable();
      if (currentMenu == rootMenu)
      {
         // Root entries 1 to 6 are logged with helpSections[cursor - 1], so entry 3 logs
         // helpSections[2]. Entry 0 is not logged, and entry 7 was already entered above.
         if (cursor > 0 && cursor < 7)
         {
            params.put("Choice", StringTables.helpSections[cursor - 1]);
            Analytics.logEvent("ReadHelp", params);
         }
      }
      else
      {
         // Every submenu leaf is logged by its own index into helpTopics.
         params.put("Choice", StringTables.helpTopics[cursor]);
         Analytics.logEvent("ReadHelp", params);
      }
      app.showAlert(currentMenu.children[cursor].text, currentMenu.children[cursor].name);
   }

   // Move up in menu

   final boolean moveUp()
   {
      if (currentMenu != null)
      {
         if (cursor > 0)
         {
            // At the top of the window, the window scrolls up a row; otherwise only the cursor's
            // row inside the window changes.
            if (cursor == scrollTop)
            {
               scrollTop--;
            }
            else
            {
               cursorOffset--;
            }
            cursor--;
         }
         else
         {
            // Wraps from the first item to the last and shows the final window: with 9 children
            // and 11 rows this gives scrollTop 0 and cursorOffset 8; with 15 children, scrollTop 4
            // and cursorOffset 10.
            cursor = currentMenu.childCount() - 1;
            if (currentMenu.childCount() <= ScreenLayout.maxVisibleRows)
            {
               scrollTop = 0;
               cursorOffset = currentMenu.childCount() - 1;
            }
            else
            {
               scrollTop = currentMenu.childCount() - ScreenLayout.maxVisibleRows;
               cursorOffset = ScreenLayout.maxVisibleRows - 1;
            }
         }
         return true;
      }
      return false;
   }

   // Move down in menu

   final boolean moveDown()
   {
      if (currentMenu != null)
      {
         if (cursor < currentMenu.childCount() - 1)
         {
            cursor++;
            // Stepping past the last visible row scrolls the window by one; from the last item the
            // cursor wraps to the top.
            if (cursor == scrollTop + ScreenLayout.maxVisibleRows)
            {
               scrollTop++;
            }
            else
            {
               cursorOffset++;
            }
         }
         else
         {
            cursor = scrollTop = cursorOffset = 0;
         }
         repaint();
         return true;
      }
      return false;
   }


}
