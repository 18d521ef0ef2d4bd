/*
 * Holds the rows of one tab of a TabScreen, with fixed rows at the top, optional previous and next
 * page rows, and the item rows between them. buildItems puts the fixed and page rows into items,
 * and updateLayout derives itemCount and fixedCount from them and clamps the selection and the
 * visible window. paintList re-runs updateLayout and draws the window, picking a painter by item
 * type. Several methods set owner.refreshing to true for the duration of their work and false
 * again afterward.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList {
   public String title = null;
   public Image icon = null;
   public Image scrollImage;
   public boolean loading;
   public boolean scrollable;
   public boolean boxed;
   public Vector items;
   public int scrollOffset;
   public int visibleEnd;
   public int selectedIndex;
   public int itemCount;
   public int visibleRows;
   public int mode;
   public boolean isOwner;
   /**
    * True when page-navigation rows were added; updateLayout then counts them as one extra fixed
    * row.
    */
   private boolean hasFooter;
   public MapObject[] fixedItems;
   /**
    * Recomputed in updateLayout as the number of fixed items, plus one when the footer is present;
    * only rows at or after this index are queued when selected.
    */
   public int fixedCount;
   // count shown on the tab, set by an advert link
   public int badgeCount;
   private TabScreen owner;

   public ItemList(TabScreen owner, String title, Image icon, boolean scrollable, boolean boxed) {
      this.scrollImage = Images.emptyOverlay;
      this.loading = false;
      this.scrollable = true;
      this.boxed = true;
      this.items = null;
      this.scrollOffset = 0;
      this.visibleEnd = 0;
      this.selectedIndex = 0;
      this.itemCount = 0;
      this.visibleRows = Layout.tabVisibleRows + 2;
      this.mode = 0;
      this.isOwner = true;
      this.hasFooter = false;
      this.fixedItems = null;
      this.fixedCount = 1;
      this.owner = owner;
      this.title = title;
      this.icon = icon;
      this.scrollable = scrollable;
      this.boxed = boxed;
      if (this.fixedCount <= 0 && scrollable) {
         if (boxed) {
            this.visibleRows = Layout.tabVisibleRows;
         } else {
            this.visibleRows = Layout.tabVisibleRows + 1;
         }
      } else {
         this.visibleRows = Layout.tabVisibleRows + 2;
      }

   }

   public final void resetLayout() {
      this.scrollOffset = 0;
      this.selectedIndex = 0;
      // The window size depends on the style: scrollable boxed lists with no fixed rows show
      // tabVisibleRows, unboxed ones show one more, and every other case shows two more.
      if (this.fixedCount <= 0 && this.scrollable) {
         if (this.boxed) {
            this.visibleRows = Layout.tabVisibleRows;
         } else {
            this.visibleRows = Layout.tabVisibleRows + 1;
         }
      } else {
         this.visibleRows = Layout.tabVisibleRows + 2;
      }

      this.updateLayout();
   }

   /**
    * Replaces the fixed rows with a single type 10 loading row, drawn by the header-box painter;
    * it only appears after the next buildItems.
    */
   public final void setLoadingItem() {
      MapObject[] loading;
      (loading = new MapObject[1])[0] = new MapObject(new Integer(0), Resources.loadingText, (short)10);
      loading[0].action = 3;
      this.fixedItems = loading;
   }

   public final void buildItems() {
      this.owner.refreshing = true;
      if (this.fixedItems == null) {
         this.fixedItems = new MapObject[0];
      }

      if (this.items == null) {
         this.items = new Vector();
      }

      // Inserting at 0 while walking backwards keeps the original order: with [A, B], B is
      // inserted first, then A in front of it.
      for(int index = this.fixedItems.length - 1; index >= 0; --index) {
         this.items.insertElementAt(this.fixedItems[index], 0);
      }

      this.owner.refreshing = false;
      this.owner.refreshing = true;
      // Mode 0 adds page rows only when isOwner is false; every other mode always adds a previous
      // row, and an owner gets the last-page label on the next row.
      if (this.mode == 0) {
         this.hasFooter = !this.isOwner;
         if (this.hasFooter) {
            // Inserting at fixedItems.length places the previous row directly after the fixed rows
            // and before the content.
            this.items.insertElementAt(new MapObject(new Integer(0), Resources.firstPagePreviousLabel, (short)11), this.fixedItems.length);
            this.items.addElement(new MapObject(new Integer(0), Resources.nextPageRowLabel, (short)12));
         }
      } else {
         this.items.insertElementAt(new MapObject(new Integer(0), Resources.previousPageRowLabel, (short)11), this.fixedItems.length);
         if (this.isOwner) {
            this.items.addElement(new MapObject(new Integer(0), Resources.lastPageNextLabel, (short)12));
         } else {
            this.items.addElement(new MapObject(new Integer(0), Resources.nextPageRowLabel, (short)12));
         }

         this.hasFooter = true;
      }

      this.owner.refreshing = false;
      this.updateLayout();
   }

   /**
    * fixedItems must already be set, because its length is read without a null check.
    */
   public final void updateLayout() {
      if (this.items == null) {
         this.items = new Vector();
         this.itemCount = 0;
      } else {
         this.itemCount = this.items.size();
      }

      this.fixedCount = this.fixedItems.length;
      if (this.hasFooter) {
         ++this.fixedCount;
      }

      if (this.selectedIndex < 0) {
         this.selectedIndex = 0;
      } else if (this.itemCount != 0 && this.selectedIndex > this.itemCount - 1) {
         this.selectedIndex = this.itemCount - 1;
      }

      if (this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      // Pulls the window back so it ends at the last item. For example, with 12 items, 10 rows and
      // offset 5, offset becomes 2 and the end becomes 12; with 4 items, offset is 0 and the end
      // is 4.
      if (this.itemCount < this.scrollOffset + this.visibleRows) {
         this.scrollOffset = Math.max(this.itemCount - this.visibleRows, 0);
         this.visibleEnd = this.itemCount;
      } else {
         this.visibleEnd = this.scrollOffset + this.visibleRows;
      }

   }

   protected final void paintList(Graphics graphics) {
      this.owner.refreshing = true;
      this.updateLayout();
      int y = Layout.contentTop;
      if (this.items != null) {
         for(int index = this.scrollOffset; index < this.visibleEnd; ++index) {
            MapObject item;
            // Each painter returns the y where the next row starts; page rows (11, 12) and type 9
            // are drawn without the list's scrollable and boxed styles.
            if ((item = (MapObject)this.items.elementAt(index)).type == 10) {
               y = UiPainter.drawHeaderBox(graphics, 0, y, Layout.screenWidth, item, index == this.selectedIndex, true, this.owner.marquee);
            } else if (item.type != 9 && item.type != 12 && item.type != 11) {
               y = this.paintItemState(graphics, y, index, item, this.scrollable, this.boxed);
            } else {
               y = this.paintItem(graphics, y, index, item);
            }

            // separator below the last fixed entry
            if (index == this.fixedItems.length - 1) {
               y = paintSeparator(graphics, y);
            }
         }
      }

      UiPainter.drawVerticalBar(graphics, Layout.scrollbarX, Layout.contentTop, Layout.scrollbarWidth, this.visibleRows, this.scrollOffset, this.itemCount);
      this.owner.refreshing = false;
   }

   protected static int paintSeparator(Graphics graphics, int y) {
      graphics.setColor(0);
      graphics.fillRect(2, y, Layout.screenWidth - Layout.rightMargin - 4, 2);
      // Returns the y just below the 2-pixel rule plus rowGap.
      return y + 2 + Layout.rowGap;
   }

   protected final int paintItem(Graphics graphics, int y, int index, MapObject item) {
      return this.paintItemState(graphics, y, index, item, false, false);
   }

   private int paintItemState(Graphics graphics, int y, int index, MapObject item, boolean scrollable, boolean boxed) {
      // Only in scrollable boxed lists, the selected content row of a basic, extended or type 6
      // item is queued on the controller, and this happens on every paint.
      if (scrollable && boxed && index == this.selectedIndex && this.selectedIndex >= this.fixedCount && (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type) || item.type == 6)) {
         this.owner.controller.queueItem(item);
      }

      int bottom;
      if (index == this.selectedIndex) {
         // The selected row is drawn as a full card, with no marquee for type 8; other rows get a
         // title row with a flag that alternates between even and odd indexes.
         bottom = UiPainter.drawEntryCard(graphics, 0, y, Layout.screenWidth, item, scrollable, boxed, true, item.type == 8 ? null : this.owner.marquee);
      } else {
         bottom = UiPainter.drawEntryTitle(graphics, 0, y, Layout.screenWidth, (index & 1) != 0, item, true);
      }

      return bottom;
   }
}
