/*
 * Full-screen picker that shows smiley images in a grid. Choosing one appends its text code to the
 * first field of the calling FormScreen and returns to that form. The constructor fits the grid
 * and a scrolling window of rows to the screen. keyPressed moves the selection with wrap-around
 * and keeps the window around it, and paint draws only the rows inside the window. Every key case
 * must keep the shared selection, cursor row and window-edge fields consistent with each other.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class SmileyCanvas extends Canvas
{

    public SmileyCanvas(Display display, FormScreen formScreen)
    {
        selected = 0;
        // The default grid is 8 rows by 9 columns, exactly the 72 codes below; smileyCodes[i]
        // pairs with Images.smileyImages[i].
        rows = 8;
        columns = 9;
        margin = 2;
        cellSize = Layout.tileSize + 4;
        cursorTop = 0;
        viewTop = 0;
        unused = 0;
        smileyCodes = (new String[] {
            ":)", ":(", ":o", ":D", ":P", ":|", ":-s", ";)", ":@", ":O", 
            ":*", ">:o", "B)", "$D", ":/B", ":<", ":/", ":'<", ":x", "(y)", 
            "(n)", "(h)", "(u)", "(K)", "(G)", "(berries)", "(X)", "(Y)", "(P)", "(beer)", 
            "(d)", "(mp)", "(@)", "(I)", "(sun)", "(moon)", "(*)", "(music)", "(e)", "(M)", 
            ":-]", "(CD)", "(f)", "({)", "(})", "(?)", "(rainbow)", "(~)", "BD", "(&)", 
            "(o)", ":\\", ":$", ":>", "%D", "(ocross)", "(blushlove)", "x(", ":-E", "|-)", 
            "(ssh)", ":S", "(bulb)", "<(", "(alien)", "(skull)", "(cowboy)", "(cow)", "(pig)", "(monkey)", 
            "(dove)", ":]"
        });
        // When 8 by 9 cells do not fit, the columns are recomputed. For example, width 176 with 18
        // per cell gives 176 / 18 - 1 = 8, which divides 72, so the grid becomes 9 rows of 8.
        if(rows * (Layout.tileSize + margin) > Layout.screenHeight || columns * (Layout.tileSize + margin) > Layout.screenWidth)
        {
            columns = Layout.screenWidth / (Layout.tileSize + margin) - 1;
            // every row is full, as drawing and the wrap-around moves expect
            while(smileyCodes.length % columns != 0)
                columns--;
            rows = smileyCodes.length / columns;
        }
        // visibleRows is one less than the window height, because paint draws viewTop through
        // viewBottom inclusive. With height 220, bottom bar 20 and 18 per cell, 200 / 18 - 2 = 9
        // is capped to 7, which shows all 8 rows.
        visibleRows = (Layout.screenHeight - Layout.bottomBarHeight) / (Layout.tileSize + margin) - 2;
        if(visibleRows >= rows)
            visibleRows = rows - 1;
        // The window starts at row 0; every key case keeps viewBottom - viewTop equal to
        // visibleRows.
        viewBottom = visibleRows;
        display.setCurrent(this);
        parentForm = formScreen;
        this.display = display;
        setFullScreenMode(true);
    }

    protected final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
        // Key code -7 returns to the form unchanged and -6 inserts the current smiley; other keys
        // go through game actions.
        case -7: 
            display.setCurrent(parentForm);
            return;

        case -6: 
            insertSmiley(selected);
            return;

        default:
            try
            {
                // getGameAction throws IllegalArgumentException for an invalid key code, and the
                // catch below ignores it.
                switch(getGameAction(keyCode))
                {
                case Canvas.UP:
                    // Up wraps column by column. Index 0 goes to the last smiley, and the top row
                    // goes to the bottom row one column to the left: with 9 columns, 3 becomes 3 +
                    // 72 - 10 = 65. The window then moves to the bottom rows.
                    if(selected == 0)
                    {
                        selected = smileyCodes.length - 1;
                        viewTop = rows - visibleRows - 1;
                        cursorTop = rows - 1;
                        viewBottom = rows - 1;
                    } else
                    if(selected < columns)
                    {
                        selected = selected + (smileyCodes.length - (columns + 1));
                        viewTop = rows - visibleRows - 1;
                        cursorTop = rows - 1;
                        viewBottom = rows - 1;
                    } else
                    {
                        // Inside the grid, the window scrolls up only when the cursor row is its
                        // top row.
                        if(cursorTop == viewTop)
                        {
                            viewTop--;
                            viewBottom--;
                        }
                        cursorTop--;
                        selected = selected - columns;
                    }
                    repaint();
                    break;

                case Canvas.LEFT:
                    if(selected == 0)
                    {
                        selected = smileyCodes.length - 1;
                        viewTop = rows - visibleRows - 1;
                        cursorTop = rows - 1;
                        viewBottom = rows - 1;
                    } else
                    {
                        // (selected + 1) % columns == 1 means the selection is in column 0, so
                        // stepping left goes to the end of the row above and the cursor row moves
                        // with it.
                        if(cursorTop == viewTop && (selected + 1) % columns == 1)
                        {
                            viewTop--;
                            cursorTop--;
                            viewBottom--;
                        } else
                        if((selected + 1) % columns == 1)
                            cursorTop--;
                        selected--;
                    }
                    repaint();
                    break;

                case Canvas.RIGHT:
                    if(selected == smileyCodes.length - 1)
                    {
                        viewTop = 0;
                        cursorTop = 0;
                        viewBottom = visibleRows;
                        selected = 0;
                    } else
                    {
                        // (selected + 1) % columns == 0 means the last column, so stepping right
                        // continues at the start of the next row.
                        if(cursorTop == viewBottom && (selected + 1) % columns == 0)
                        {
                            viewTop++;
                            cursorTop++;
                            viewBottom++;
                        } else
                        if((selected + 1) % columns == 0)
                            cursorTop++;
                        selected++;
                    }
                    repaint();
                    break;

                case Canvas.DOWN:
                    if(selected == smileyCodes.length - 1)
                    {
                        viewTop = 0;
                        cursorTop = 0;
                        viewBottom = visibleRows;
                        selected = 0;
                    } else
                    if(selected > smileyCodes.length - (columns + 1))
                    {
                        viewTop = 0;
                        cursorTop = 0;
                        viewBottom = visibleRows;
                        selected = selected - (smileyCodes.length - (columns + 1));
                    } else
                    {
                        if(cursorTop == viewBottom)
                        {
                            viewTop++;
                            viewBottom++;
                        }
                        cursorTop++;
                        selected = selected + columns;
                    }
                    repaint();
                    break;

                case Canvas.FIRE:
                    insertSmiley(selected);
                    break;

                default:
                    break;
                }
            }
            catch(IllegalArgumentException e) { }
            return;
        }
    }

    protected final void keyReleased(int keyCode)
    {
    }

    private void insertSmiley(int index)
    {
        // Example: field text "hi" with code ":)" gives "hi :) ". The field is replaced only when
        // the form's first input item is a TextField.
        String text = parentForm.getFieldText(0) + " " + smileyCodes[index] + " ";
        Item item = (Item)parentForm.inputItems.elementAt(0);
        if(item instanceof TextField)
        {
            ((TextField)item).setString(text);
        }
        display.setCurrent(parentForm);
    }

    protected final void paint(Graphics graphics)
    {
        // When all rows fit in the window, the grid is centered on the screen; otherwise it is
        // anchored at the margin in the top-left corner.
        if(visibleRows >= rows - 1)
        {
            originX = Layout.screenWidth - columns * cellSize >> 1;
            originY = Layout.screenHeight - rows * cellSize >> 1;
        } else
        {
            originX = margin;
            originY = margin;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        graphics.setColor(0x666666);
        // A grey rectangle, offset by the margin behind the white panel, acts as a drop shadow; a
        // black border goes on top.
        graphics.fillRect(originX + margin, originY + margin, columns * cellSize, rows * cellSize);
        graphics.setColor(0xffffff);
        graphics.fillRect(originX - margin, originY - margin, columns * cellSize, rows * cellSize);
        graphics.setColor(0);
        graphics.drawRect(originX - margin, originY - margin, columns * cellSize, rows * cellSize);
        // The image index starts at the first cell of viewTop, because rows above the window are
        // skipped.
        int index = viewTop * columns;
        for(int row = viewTop; row <= viewBottom; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                int cellY = originY + (row - viewTop) * cellSize;
                if(index == selected)
                    graphics.drawRect(originX + column * cellSize - margin, cellY - margin, cellSize, cellSize);
                graphics.drawImage(Images.smileyImages[index], originX + column * cellSize, cellY, Graphics.LEFT | Graphics.TOP);
                index++;
            }

        }

        if(Resources.popupSelectBackKeys[0].length() > 0)
            UiPainter.drawGradientFrame(graphics, -3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth + 3, Layout.bottomBarHeight);
        if(Resources.popupSelectBackKeys[1].length() > 0)
            UiPainter.drawGradientFrame(graphics, Layout.screenWidth - Layout.sideBarWidth + 3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth, Layout.bottomBarHeight);
        int leftX = Layout.edgeMargin;
        int leftY = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
        if(Resources.popupSelectBackKeys[0].length() > 0)
        {
            // Each soft key label is drawn twice, black one pixel up and left and then white, to
            // outline it; an empty label draws no frame and no text.
            UiPainter.drawText(graphics, Resources.popupSelectBackKeys[0], leftX - 1, leftY - 1, Fonts.hintFont, 0, Graphics.HCENTER);
            UiPainter.drawText(graphics, Resources.popupSelectBackKeys[0], leftX, leftY, Fonts.hintFont, 0xffffff, Graphics.HCENTER);
        }
        int rightX = Layout.screenWidth - Layout.edgeMargin;
        int rightY = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
        if(Resources.popupSelectBackKeys[1].length() > 0)
        {
            UiPainter.drawText(graphics, Resources.popupSelectBackKeys[1], rightX - 1, rightY - 1, Fonts.hintFont, 0, Graphics.HCENTER);
            UiPainter.drawText(graphics, Resources.popupSelectBackKeys[1], rightX, rightY, Fonts.hintFont, 0xffffff, Graphics.HCENTER);
        }
    }

    private Display display;
    private FormScreen parentForm;
    private int selected;
    private int rows;
    private int columns;
    private int margin;
    private int cellSize;
    private int visibleRows;
    private int cursorTop;
    private int viewTop;
    private int viewBottom;
    private int originX;
    private int originY;
    private int unused;
    private String smileyCodes[];
}
