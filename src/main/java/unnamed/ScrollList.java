/*
 * A scrolling list screen over items for one MapObject, tracking cursor, offset (first visible
 * row), end and size. The constructor sets row metrics, then initScreen reads the per-screen
 * layout and clamps the view. scrollTo and updateRange keep end at min(offset + visibleCount,
 * size). moveUp and moveDown have two modes chosen by cycle, and they use cursor values -1 and -2
 * when firstPressed or lastPressed is set. onKey opens an OptionList popup chosen by item.type.
 * stopWorker drops the list and images, after which both moves return false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollList extends BaseCanvas {

    public int index;
    public Image upImage;

    public boolean loaded = false;
    public boolean fetching = false;
    public Vector items;

    protected MapObject item;

    /**
     * Index of the first visible row.
     */
    protected int offset;
    /**
     * Selected row; moveUp and moveDown also use -1 and -2 here when firstPressed or lastPressed
     * is set.
     */
    protected int cursor;
    /**
     * Cached items.size(), refreshed by updateRange.
     */
    protected int size = 0;

    protected int listX;
    protected int listBottom;
    protected int textX;
    protected int listY;

    protected int listRowWidth;
    protected int visibleCount;

    protected int rowStep;
    protected int rowHeight;
    protected int scrollTop;

    protected MarqueeText marquee;
    /**
     * One past the last visible row, never more than size.
     */
    protected int end;

    public Image cursorImage;
    public boolean selected = false;

    public ScrollList(MainCanvas screen, String header, int screenId, MapObject targetItem) {
        super(screen);
        this.title = header;
        this.index = screenId;

        this.item = targetItem;
        cursorImage = Images.emptyOverlay;

        if (items == null)
            items = new Vector();
        cursor = 0;
        offset = 0;
        rowStep = Layout.rowStep;
        rowHeight = Layout.rowHeight;
        workerEnabled = true;
        // Must run after rowStep and rowHeight are set because initScreen reads layout and may
        // call scrollTo, which reads items.
        this.initScreen();
    }

    /**
     * After the base stop, releases images, the list and the item; items becomes null, so
     * updateRange must not run afterwards.
     */
    void stopWorker() {
        super.stopWorker();
        upImage = null;
        cursorImage = null;

        if (items != null) {
            items.removeAllElements();
            items = null;
        }
        item = null;
    }

    /**
     * Rows subtracted from visibleCount in moveDown's non-cycle scroll test; 0 leaves that test
     * unchanged.
     */
    protected int pressFirst = 0;
    /**
     * Chooses which branch moveUp and moveDown take.
     */
    protected boolean cycle = true;
    protected boolean firstPressed = false;
    protected boolean lastPressed = false;

    public void initScreen() {
        // index must be a valid position in the per-screen row-count table.
        visibleCount = Layout.visibleRowCounts[this.index];
        listRowWidth = Layout.listRowWidth;

        listBottom = Layout.listBottom;
        listX = Layout.listTop;
        textX = listX + 10;
        listY = Layout.listY;

        // Top y of the scroll area, where the scroll bar starts: listY plus fixed layout margins.
        scrollTop = Layout.padding + listY + Layout.rowGap + Layout.bottomMargin;

        // Pulls offset back so the last page is full; at construction size is 0, so this calls
        // scrollTo(0), which also loads size from items.
        if (offset + visibleCount > size)
            scrollTo(Math.max(size - visibleCount, 0));
    }

    /**
     * run never sets loaded itself, so onLoad runs on every call until something else sets it.
     */
    public void run() {
        if (!loaded) {
            onLoad();
            controller.refreshScreens();
        }
    }

    public void onLoad() {
    }

    /**
     * Registers the item, or for an extended type the feed at feedIds[i], before drawing row i; an
     * index outside feedIds registers the item itself.
     */
    protected final int paintItem(Graphics g, int i) {
        // Only basic, extended or type 6 items are queued on the controller; other types are just
        // drawn.
        if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type) || item.type == 6) {
            if (MapObject.isExtendedType(item.type) && i >= 0 && i < ((ItemData) item).feedIds.length) {
                PersistentListItem feed = AppStore.findFeedById(((ItemData) item).feedIds[i]);
                if (feed != null) {
                    controller.queueItem(feed);
                }
            } else {
                controller.queueItem(item);
            }
        }
        return UiPainter.drawListEntry(g, item, cursor, selected, i);
    }

    protected final void paintScrollbar(Graphics g, int y) {
        // Passes visibleCount, offset and size so the bar can size and place its thumb.
        UiPainter.drawVerticalBar(g, Layout.scrollbarX, y, Layout.listBottom - y + listY, visibleCount, offset, size);
    }

    /**
     * E.g. offset 8, visibleCount 5 and size 10 give end 10.
     */
    final void updateRange() {
        end = offset + visibleCount;
        size = items.size();
        if (size < end) {
            end = size;
        }
    }

    /**
     * Negative offsets clamp to 0; with wrap off this only sets offset and end.
     */
    private void scrollTo(int anOffset) {
        if (anOffset < 0) {
            anOffset = 0;
        }
        offset = anOffset;
        updateRange();
        if (wrap) {
            // one extra row is shown while the cursor lies outside the visible range
            if (!((cursor >= offset) && (cursor < end))) {
                visibleCount = Layout.visibleRowCounts[this.index] + 1;
                // With the widened count, offset steps back one row when the cursor equals end,
                // and end is then recomputed.
                if (cursor == end) {
                    offset--;
                }
            } else {
                visibleCount = Layout.visibleRowCounts[this.index];
            }
            updateRange();
        }
    }

    protected boolean wrap = false;

    public final void onKey() {
        // A list still fetching reacts only for screen index 6.
        if (!fetching || index == 6) {
            // Types 5 and any value outside the cases open nothing.
            switch (item.type) {
                case 0:
                    openInfo();
                    break;

                case 1:
                    openEditor();
                    break;

                case 2:
                    openOptions();
                    break;

                case 3:
                    openSearch();
                    break;

                case 4:
                    openShare();
                    break;

                case 6:
                    openDetails();
                    break;

                case 7:
                    // This local array shadows the items field; the menu matches openShare's but
                    // has 22 in place of 21.
                    short[] items = new short[] {23, 20, 22};
                    OptionList menu = new OptionList(controller, 0, items, null, Resources.optionsTitle);
                    controller.setPopup(menu);

                    break;
            }

        }
    }

    public void openDetails() {
        short[] items = new short[] {23};
        OptionList menu = new OptionList(controller, 0, items, null, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    public void openInfo() {
        short[] items = new short[] {23, 24};
        OptionList menu = new OptionList(controller, 0, items, null, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    public void openEditor() {
        short[] items = new short[] {23, 12, 13};
        // states line up with the three entries: the first follows the Waypoint's online flag and
        // the last is true only for a non-empty note; item must be a Waypoint.
        boolean[] states = new boolean[] {((Waypoint) this.item).online, true, item.note != null && item.note.length() > 0};

        OptionList menu = new OptionList(controller, 0, items, states, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    public void openOptions() {
        short[] items = new short[] {23, 12, 32};
        // Same Waypoint requirement; only the first entry's state varies.
        boolean[] states = new boolean[] {((Waypoint) this.item).online, true, true};
        OptionList menu = new OptionList(controller, 0, items, states, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    public void openSearch() {
        short[] items = new short[] {23, 20};
        // Menus with a null states array have no per-entry flags.
        OptionList menu = new OptionList(controller, 0, items, null, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    public void openShare() {
        short[] items = new short[] {23, 20, 21};
        OptionList menu = new OptionList(controller, 0, items, null, Resources.optionsTitle);
        controller.setPopup(menu);
    }

    void onKeyNine() {
    }

    void onKeyThree() {
    }

    /**
     * Returns false while fetching or after stopWorker; otherwise moves the cursor up and returns
     * true.
     */
    boolean moveUp() {
        if (fetching || items == null) {
            return false;
        }
        if (cycle) {
            // With firstPressed, moving up from row 0 goes to -1, and with lastPressed from -1 to
            // -2, before wrapping to the bottom.
            if (firstPressed && cursor == 0) {
                cursor = -1;
                scrollTo(0);
            } else if (lastPressed && cursor == -1) {
                cursor = -2;
                scrollTo(0);
            } else if (firstPressed && lastPressed && cursor == -2 || firstPressed && !lastPressed && cursor == -1) {
                if (size <= visibleCount) {
                    cursor = 0;
                } else {
                    cursor = size - visibleCount;
                }
                scrollTo(cursor);
            } else {
                // In cycle mode the cursor acts as a page start; wrapping from 0 with size 12 and
                // visibleCount 5 gives cursor 7 and offset 7.
                if (cursor > 0) {
                    cursor--;
                } else {
                    if (size <= visibleCount) {
                        cursor = 0;
                    } else {
                        cursor = size - visibleCount;
                    }
                }
                scrollTo(cursor);
            }
        } else {
            if (firstPressed && cursor == 0) {
                cursor = -1;
                scrollTo(0);
            } else if (lastPressed && cursor == -1) {
                cursor = -2;
                scrollTo(0);
            } else if (firstPressed && lastPressed && cursor == -2 || firstPressed && !lastPressed && cursor == -1) {
                cursor = size - 1;
                if (size <= visibleCount) {
                    scrollTo(0);
                } else {
                    scrollTo(size - visibleCount);
                }
            } else {
                // Here the cursor is one row: stepping above offset scrolls up one, and wrapping
                // from the top selects the last row with the last page shown, e.g. size 12,
                // visibleCount 5 gives cursor 11, offset 7.
                if (cursor > 0) {
                    cursor--;
                    if (cursor == offset - 1) {
                        scrollTo(offset - 1);
                    }
                } else {
                    cursor = size - 1;
                    if (size <= visibleCount) {
                        scrollTo(0);
                    } else {
                        scrollTo(size - visibleCount);
                    }
                }
            }

        }
        return true;
    }

    /**
     * Returns false while fetching or after stopWorker; otherwise advances the cursor, wrapping to 0
     * at the end.
     */
    boolean moveDown() {
        if (fetching || items == null) {
            return false;
        }
        if (cycle) {
            // The cursor advances while rows remain below the view, goes from -2 to -1, otherwise
            // returns to 0; scrollTo then moves offset to the cursor.
            if (end < size) {
                cursor++;
            } else if (cursor == -2) {
                cursor = -1;
            } else {
                cursor = 0;
            }
            scrollTo(cursor);

        } else {
            // Scrolls one row when the cursor reaches offset + visibleCount - pressFirst, except
            // on row 0 or row size - pressFirst; e.g. pressFirst 0, offset 0, visibleCount 5:
            // reaching row 5 sets offset 1.
            if (cursor < size - 1) {
                cursor++;
                if (!(cursor == size - pressFirst || cursor == 0)) {
                    if (cursor == offset + (visibleCount - pressFirst)) {
                        scrollTo(offset + 1);
                    }
                }
            } else {
                cursor = 0;
                scrollTo(0);
            }
        }
        // Refreshes end and size in both modes.
        updateRange();
        return true;
    }

    /**
     * Only raises stopped; whatever reads it decides when loading ends.
     */
    public final void stopLoading() {
        stopped = true;
    }
}
