package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that lists a series of strings in text panel.
 */
public class ListScreen extends TextPanel {
    
    /**
     * Index of the selected item in the list.
     */
    protected int selectedIndex = 0;
    
    /**
     * For scrolling lists, the index of the first item
     * that is drawn.  Defaults to 0.
     */
    protected int scrollOffset = 0;
    
    /**
     * Position of the selected item among the visible rows.
     */
    protected int scrollSub = 0;
    
    /**
     * Strings in the list, displayed in selected font
     */
    protected String[] items = null;
    
    /**
     * Count of items in list
     */
    protected int itemCount = 0;
    
    /**
     * Text offset into panel (in pixels)
     */
    protected int textX;
    
    /**
     * X of the icon drawn in front of each row's text.
     */
    protected int rowIconX;
    
    /**
     * Number of rows visible at once.
     */
    protected int visibleRows;
        
    /**
     * True if the highlight bar should be shown behind selected items
     */
    protected boolean highlightEnabled;
    
    /**
     * Images to draw next to items
     */
    private Image[] icons = null;
    
    /**
     * True if a header row sits above the list
     */
    protected boolean showHeader = false;
    
    /**
     * Draws the text of the selected item as scrolling text; when null,
     * items are drawn as plain text.
     */
    private MarqueeText textRenderer = null;
    
    /**
     * Constructor that ignores the variant and calls the plain constructor.
     * 
     * @param controller Control that owns this panel or null if there is none.
     * @param variant Not used.
     */
    public ListScreen(MainCanvas controller, byte variant) {
      // The variant byte has no effect.
      this(controller);
    }
    
    /**
     * Constructor calls TextPanel and creates the MarqueeText renderer.
     * 
     * @param controller Control that owns this panel or null if there is none.
     */    
    public ListScreen(MainCanvas controller) {
        super(controller);
        this.textAnchor = Layout.textAnchor;
        this.highlightEnabled = true;
        initScreen();
        this.textRenderer = new MarqueeText(controller);
    }
        
    /**
     * Initialize the layout of this list
     */
    public void initScreen() {
        super.initScreen();
        this.textX = Layout.textX;
        // Computed from textX minus the icon width.
        this.rowIconX = this.textX - Images.onlineIcon.getWidth();
        // No more rows than the panel holds below its first row.
        this.visibleRows = Math.min(Layout.maxVisibleRows, (y + height - firstRowY) / Layout.rowHeight);
    }
    
    void stopWorker() {
        super.stopWorker();
        this.items = null;
    }
    
    /**
     * Draws the panel, the items and the scroll bar
     */
    public void paint(Graphics g) {
        super.paint(g);
        
        // Draw the items if we have any...
        if (items != null) {
            itemCount = items.length;
            // The scroll bar is drawn only when items exceed the visible rows and the panel is
            // active.
            if (this.itemCount > this.visibleRows) {
                // Draw scroll bar if we need it and are active.
                if (active) {
                    if (showHeader) {
                        UiPainter.drawVerticalBar(g,  x + width - Layout.scrollbarWidth,
                                                    y + Layout.buttonGap + Layout.rowSpacing,
                                                    height - Layout.buttonGap - Layout.rowSpacing,
                                                    this.visibleRows, this.scrollOffset, this.itemCount);
                    } else {
                        UiPainter.drawVerticalBar(g, x + width - Layout.scrollbarWidth,
                                                  y + Layout.buttonGap,
                                                  height - Layout.buttonGap,
                                                  this.visibleRows, this.scrollOffset, this.itemCount);
                    }
                }
            } else {
                // Resets the scroll offset when all items fit, so a shrunk list is not left
                // scrolled.
                this.scrollOffset = 0;
            }
            drawItems(g);
        }
        
        // If we have any status notes.
        UiPainter.drawNotice(g);
    }
  
    /**
     * Listener for right softkey.  By default does the same
     * as the left softkey.
     */
    void onRightSoftKey() {
        onLeftSoftKey();
    }
    
    /**
     * Listener for joystick up press.
     * @return True if the lists is selectable and was wrapped back to the end,
     * false otherwise
     */
    boolean moveUp() {
        if (items == null) {return false;}
        
        if (selectedIndex > 0) {
            selectedIndex--;
            // scrollSub 0 means the selection is on the top visible row, so moving up scrolls the
            // view instead.
            if (this.scrollSub == 0) {
                this.scrollOffset--;
                if(this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                }
            } else {
                this.scrollSub--;
            }
        } else {
            // Moving up from the first item wraps to the last item, scrolled to show the final
            // page.
            selectedIndex = itemCount - 1;
            if ((this.itemCount - this.visibleRows) > 0) {
                this.scrollOffset = this.itemCount - this.visibleRows;
            } else {
                this.scrollOffset = 0;
            }
            if (this.itemCount <= this.visibleRows) {
                this.scrollSub = this.itemCount - 1;
            } else {
                this.scrollSub = this.visibleRows - 1;
            }
        }
        
        return true;
    }

    /**
     * Listener for joystick down press.
     * @return True if the lists is selectable and was wrapped back to the
     * beginning, false otherwise
     */
    boolean moveDown() {
        if (items == null) {return false;}
        
        if (selectedIndex < itemCount - 1) {
            selectedIndex++;
            // Moving past the bottom visible row scrolls by one and keeps scrollSub on the last
            // row.
            if (selectedIndex == this.scrollOffset + this.visibleRows) {
                this.scrollOffset++;
            } else {
                this.scrollSub++;
            }
        } else {
            // Moving down from the last item wraps to the top and resets the scroll.
            selectedIndex = 0;
            this.scrollOffset = 0;
            this.scrollSub = 0;          
        }
        
        return true;        
    }
    
    /**
     * Listener for joystick left press.
     * Moves up by up to four items
     */
    void moveLeft() {
        int count;
        if (items == null) {return;}
        // Jumps at most 4 rows and stops at the first item without wrapping.
        if (selectedIndex - 4 >= 0) {
            count = 4;
        } else {
            count = selectedIndex;
        }
        
        while (count != 0) {
            // moveUp returns true whenever items is set, so the loop runs exactly count times.
            if (moveUp()) {count --;}
        }
    }
    
    /**
     * Listener for joystick right press.
     * Moves down by up to four items
     */
    void moveRight() {
        short count;
        if (items == null) {return;}
        // The strict test stops the jump at the last item. For example, with 10 items and the
        // selection at 6, count is 3.
        if (selectedIndex + 4 < itemCount - 1) {
            count = 4;
        } else {
            count = (short)(itemCount - selectedIndex - 1);
        }
        
        while (count != 0) {
            if (moveDown()) {count --;}
        }
    }
    
    /**
     * Draws the visible items, starting at the scroll offset.
     *
     @param g Graphics to write on
     */
    void drawItems(Graphics g) {
        if (items == null) {return;}
        int count = this.visibleRows;
        // Draws only as many rows as there are items when the list is shorter than the window.
        if (this.itemCount < this.visibleRows) {
            count = this.itemCount;
        }
        int index;
        int end = scrollOffset + count;
    
        for (index = scrollOffset; index < end; index++) {
            // Null entries keep their row but are not drawn.
            if (items[index] == null) {continue;}
            drawItem(g, count, index);
        }
    }
    
    /**
     * Draws an individual item. count can help calculations, or be ignored by subclasses.
     */
    public void drawItem(Graphics g, int count, int index) {
      if (items == null) {return;}
      // Row position is relative to the first drawn item.
      short activeIndex = (short)(index - this.scrollOffset); // We need offset
      int drawY = this.firstRowY + Layout.rowHeight * activeIndex;
      
      if ((index == this.selectedIndex) && this.highlightEnabled && this.active) {
        g.setColor(0x00000000);
        // When the scroll bar is shown, the bar is narrowed so it does not cover it.
        g.fillRoundRect(x + 1, drawY - (Layout.rowHeight >> 1),
                (this.itemCount > this.visibleRows) ? Layout.rightEdge - Layout.scrollbarWidth - 2 :
                                                      Layout.rightEdge - 1,
                Layout.rowHeight, 0, 0);
        
        // The selected item scrolls as marquee text when a renderer exists. Unselected items are
        // truncated to fit instead.
        if (textRenderer == null) {
            UiPainter.drawText(g,  items[index], this.textX, drawY, Fonts.captionFont, 0x00FFFFFF, this.textAnchor);
        } else {
            this.textRenderer.drawScrolling(g, items[index],
                                            this.width - this.textX - this.x,
                                            this.textX, drawY,
                                            Fonts.captionFont, 0x00FFFFFF,
                                            Layout.iconGap, this.active);
        }
      } else {
        // Draw alternate lines on non-edit menus
        if (((index & 1) == 0) && this.highlightEnabled) {
          // Gray Bars
          g.setColor(0x00CCCCCC);
          g.fillRoundRect(x + 1, drawY  - (Layout.rowHeight >> 1),
                          (this.itemCount > this.visibleRows) ? Layout.rightEdge - Layout.scrollbarWidth - 2 :
                                                                Layout.rightEdge - 1,
                          Layout.rowHeight, 0, 0);
        }        
        if (textRenderer != null) {
            UiPainter.drawText(g, 
                                    AppUtil.truncateText(items[index],
                                                          this.width - this.textX - this.x,
                                                          Fonts.captionFont, Graphics.HCENTER | Graphics.VCENTER),
                                    this.textX, drawY, 
                                    Fonts.captionFont, 0x333333, this.textAnchor);
        } else {
            UiPainter.drawText(g, items[index], this.textX, drawY, Fonts.captionFont, 0x333333, this.textAnchor);
        }
      }

    }
}
