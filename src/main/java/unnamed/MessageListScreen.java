/*
 * Shows one page of server-loaded MapObjects, with the list chosen by this.index (4, 5 or 9), and
 * adds paging rows around the page. onLoad fills items from ServerApi for pageIndex. When there is
 * more than one page, it puts a type 11 row first and a type 12 row last. Selecting either with
 * the right soft key calls pageUp or pageDown, which empty the list and call startWorker. cursor,
 * offset, end and visibleCount describe the visible window; updateWindow clamps them after each
 * move and each paint, and visibleCount grows by two while the cursor is on a header row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageListScreen extends ScrollList {
    /**
     * True when pageIndex is the final page; pageDown then wraps to page 0.
     */
    private boolean lastPage = false;

    /**
     * The page total returned by the loader; pageUp from page 0 wraps to pageCount - 1.
     */
    private int pageCount = 0;
    private int pageIndex = 0;
    /**
     * 1 when a paging row sits at index 0, otherwise 0; rows from this index on count as content.
     */
    private int headerRows;

    /**
     * onLoad sets this, and updateWindow derives headerRows from it.
     */
    public boolean hasHeader;

    public MessageListScreen(MainCanvas controller, String listTitle, int type, MapObject context) {
        super(controller, listTitle, type, context);
        this.selected = context.flagged;

        if (type == 4) {
            this.upImage = Images.userOnlineIcon;
        } else if (type == 5) {
            this.upImage = Images.locationPins[0];
        } else if (type == 9) {
            this.upImage = Images.eventIcon;
        }
        this.cursorImage = Images.friendOverlay;

        this.firstPressed = false;
        this.cycle = false;
        this.wrap = true;
        this.pressFirst = 1;
        this.pageIndex = 0;
        this.marquee = new MarqueeText(controller);
    }

    public final void initScreen() {
        super.initScreen();

        this.cursor = 0;
        this.offset = 0;
        // cursor was just set to 0, so the larger window is used only when a header row is already
        // known from an earlier load.
        if (this.cursor < this.headerRows) {
            this.visibleCount = Layout.visibleRowCounts[this.index] + 2;
        } else {
            this.visibleCount = Layout.visibleRowCounts[this.index];
        }

        this.updateWindow();
    }

    public final void paint(Graphics g) {
        g.setClip(Layout.clipX, Layout.clipY, Layout.clipWidth, Layout.clipHeight);

        // loaded means there is no load running. If loaded is false the loading indicator is drawn in
        // place of the list.
        if (this.loaded) {
            // An empty-list message exists only for index 4, 5 or 9; any other index draws
            // nothing.
            if (this.items.isEmpty()) {
                g.setColor(0x00333333);
                if (this.index == 4) {
                    g.drawString(Resources.emptyFriendsText, Layout.centerX, Layout.textY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (this.index == 5) {
                    g.drawString(Resources.emptyFavoritesText, Layout.centerX, Layout.textY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (this.index == 9) {
                    g.drawString(Resources.emptyEventsText, Layout.centerX, Layout.textY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                if (this.items != null) {
                    // Recomputes offset and end before drawing, so the loop stays within the
                    // current size.
                    this.updateWindow();
                    int y = this.scrollTop + Layout.listGap;
                    for (int i = this.offset; i < this.end; ++i) {
                        final MapObject item = (MapObject) this.items.elementAt(i);
                        // navigation entries are drawn without focus handling
                        if (item.type != 9 && item.type != 12 && item.type != 11) {
                            y = this.paintItem(g, y, i, item, true, true);
                        } else {
                            y = this.paintItem(g, y, i, item, false, false);
                        }
                    }

                    g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
                }
                // The scrollbar depends on visibleRowCounts[4] whatever this.index is.
                if (this.items.size() > Layout.visibleRowCounts[4]) {
                    this.paintScrollbar(g, Layout.listBottom + this.listY + Layout.scrollGap);
                }
            }
        } else {
            UiPainter.drawJitterBars(g, this.controller, Layout.textY);
        }

        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    private int paintItem(Graphics g, int y, int index, MapObject item, boolean expanded, boolean detailed) {
        // Queues the row only when it is the cursor row, drawn expanded and detailed, below the
        // header, and of a basic or extended type. This repeats on every paint while the cursor
        // stays there. Paging rows arrive with expanded false, so they are never queued.
        if (expanded && detailed && index == cursor && cursor >= headerRows && (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type))) {
            this.controller.queueItem(item);
        }

        int result;
        if (index == cursor) {
            result = UiPainter.drawEntryCard(g, this.listX + 1, y, this.listRowWidth - 2, item, expanded, detailed, this.items.size() > Layout.visibleRowCounts[5], this.marquee);
        } else {
            // The fifth argument is true for odd row indexes, for example row 3.
            result = UiPainter.drawEntryTitle(g, this.listX + 1, y, this.listRowWidth - 2, (index & 1) != 0, item, this.items.size() > Layout.visibleRowCounts[5]);
        }

        return result;
    }

    final void onRightSoftKey() {
        // A type 11 row goes back a page and a type 12 row goes forward. Any other row becomes
        // AppStore.currentItem and action 8 runs; for index 9 the list's own item is also stored
        // in selectedItem.
        if (((MapObject) this.items.elementAt(this.cursor)).type == 11) {
            this.pageUp();
        } else if (((MapObject) this.items.elementAt(this.cursor)).type == 12) {
            this.pageDown();
        } else {
            if (this.index == 9) {
                AppStore.selectedItem = this.item;
            }
            AppStore.currentItem = (MapObject) this.items.elementAt(this.cursor);
            OptionList.handleAction(this.controller, (short) 8);
        }
    }

    public final void onLoad() {
        // With loaded false, paint draws the jitter bars instead of the list until the load ends.
        this.loaded = false;
        this.fetching = true;

        if (this.index == 4) {
            this.pageCount = ServerApi.loadItemFriends(this.item.id
                    .intValue(), this.item.type, AppStore.account.latitude, AppStore.account.longitude, this.items, this.pageIndex);
        } else if (this.index == 5) {
            this.pageCount = ServerApi.loadItemFavorites(this.item.id
                    .intValue(), this.item.type, AppStore.account.latitude, AppStore.account.longitude, this.items, this.pageIndex);
        } else if (this.index == 9) {
            this.pageCount = ServerApi.loadEvents(this.item, this.items, this.pageIndex);
        }

        // With pageCount 3, only pageIndex 2 is the last page; with pageCount 1, page 0 is last
        // and no paging rows are added.
        if (this.pageIndex == this.pageCount - 1) {
            this.lastPage = true;
        } else {
            this.lastPage = false;
        }

        if (this.pageIndex == 0) {
            // Assigns !lastPage to hasHeader and tests the result, so the paging rows on page 0
            // exist only when more pages follow.
            if (this.hasHeader = !this.lastPage) {
                this.items.insertElementAt(new MapObject(new Integer(0), Resources.lastPageLabel, 11), 0);
                this.items.addElement(new MapObject(new Integer(0), Resources.nextPageLabel, 12));
                this.headerRows = 1;
            } else {
                this.headerRows = 0;
            }
        } else {
            // Later pages always get a top row. The bottom row leads back to the first page when
            // this is the last page.
            this.items.insertElementAt(new MapObject(new Integer(0), Resources.previousPageLabel, 11), 0);
            if (this.lastPage) {
                this.items.addElement(new MapObject(new Integer(0), Resources.firstPageLabel, 12));
            } else {
                this.items.addElement(new MapObject(new Integer(0), Resources.nextPageLabel, 12));
            }
            this.headerRows = 1;
            this.hasHeader = true;
        }

        if (this.cursor < this.headerRows) {
            this.visibleCount = Layout.visibleRowCounts[4] + 2;
        }
        // size counts the paging rows too.
        this.size = this.items.size();
        this.fetching = false;
        // If stopped was set during the load, loaded stays false.
        this.loaded = !this.stopped;
    }

    /**
     * Moves to the next page, or back to page 0 from the last one, then clears the list.
     * startWorker loads the page.
     */
    final void pageDown() {
        this.loaded = false;
        // For example, on page 2 of 3 lastPage is true, so the next page is 0.
        if (!this.lastPage) {
            ++this.pageIndex;
        } else {
            this.pageIndex = 0;
        }

        this.items.removeAllElements();
        this.cursor = 0;
        this.offset = 0;
        this.updateWindow();

        this.startWorker();
    }

    /**
     * Mirrors pageDown in the other direction; for example, from page 0 of 3 it goes to page 2.
     */
    final void pageUp() {
        this.loaded = false;
        if (this.pageIndex > 0) {
            --this.pageIndex;
        } else {
            this.pageIndex = this.pageCount - 1;
        }

        this.items.removeAllElements();
        this.cursor = 0;
        this.offset = 0;
        this.updateWindow();
        this.startWorker();
    }

    /**
     * Keeps cursor within 0 to size - 1 and offset at 0 or more, then sets end so that offset to
     * end covers at most visibleCount rows. For example, size 7, visibleCount 5 and offset 4
     * become offset 2 and end 7. An empty list gives offset 0 and end 0.
     */
    private void updateWindow() {
        if (this.items == null) {
            this.items = new Vector();
            this.size = 0;
        } else {
            this.size = this.items.size();
        }

        if (this.hasHeader) {
            this.headerRows = 1;
        } else {
            this.headerRows = 0;
        }

        if (this.cursor < 0) {
            this.cursor = 0;
        } else if (this.size != 0 && this.cursor > this.size - 1) {
            this.cursor = this.size - 1;
        }

        if (this.offset < 0) {
            this.offset = 0;
        }

        if (this.size < this.offset + this.visibleCount) {
            this.offset = Math.max(this.size - this.visibleCount, 0);
            this.end = this.size;
        } else {
            this.end = this.offset + this.visibleCount;
        }
    }

    public final boolean moveUp() {
        if (this.cursor > 0) {
            --this.cursor;
            if (this.cursor == this.offset - 1) {
                --this.offset;
            }

            // Moves the window to the cursor if it has fallen outside a span of visibleRowCounts +
            // 2 rows.
            if (this.cursor < this.offset || this.cursor > this.offset + Layout.visibleRowCounts[this.index] + 2) {
                this.offset = this.cursor;
            }

            // Content rows use the normal window, and the header row gets two extra rows; the
            // offset is then pulled up so the cursor stays inside.
            if (this.cursor >= this.headerRows) {
                this.visibleCount = Layout.visibleRowCounts[this.index];
                if (this.cursor >= this.offset + this.visibleCount) {
                    this.offset = this.cursor - this.visibleCount + 1;
                }
            } else {
                this.visibleCount = Layout.visibleRowCounts[this.index] + 2;
            }
        } else {
            // Wraps from the top to the last row. For example, size 12 with 5 visible rows gives
            // cursor 11 and offset 7.
            this.cursor = this.size - 1;
            this.visibleCount = Layout.visibleRowCounts[this.index];
            if (this.size <= this.visibleCount) {
                this.offset = 0;
            } else {
                this.offset = this.size - this.visibleCount;
            }
        }

        this.updateWindow();

        return true;
    }

    public final boolean moveDown() {
        if (this.cursor < this.size - 1) {
            ++this.cursor;
            // Scrolls one row before the edge. For example, with 5 visible rows and offset 0,
            // moving to cursor 4 makes offset 1.
            if (this.cursor >= this.offset + (Layout.visibleRowCounts[this.index] - 1)) {
                ++this.offset;
            }

            // Brings the window back around the cursor. The last row is placed at the bottom of
            // the window; any other row keeps one row visible below it.
            if (this.size > this.visibleCount && (this.cursor < this.offset || this.cursor >= this.offset + Layout.visibleRowCounts[this.index])) {
                if (this.cursor == this.size - 1) {
                    this.offset = this.cursor - Layout.visibleRowCounts[this.index] + 1;
                } else {
                    this.offset = this.cursor - Layout.visibleRowCounts[this.index] + 2;
                }
            }
        } else {
            // Wraps from the bottom back to the top row.
            this.cursor = 0;
            this.offset = 0;
        }

        if (this.cursor >= this.headerRows) {
            this.visibleCount = Layout.visibleRowCounts[this.index];
        } else {
            this.visibleCount = Layout.visibleRowCounts[this.index] + 2;
        }

        this.updateWindow();

        return true;
    }
}
