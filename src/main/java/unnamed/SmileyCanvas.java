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
        if(rows * (Layout.tileSize + margin) > Layout.screenHeight || columns * (Layout.tileSize + margin) > Layout.screenWidth)
        {
            columns = Layout.screenWidth / (Layout.tileSize + margin) - 1;
            // every row is full, as drawing and the wrap-around moves expect
            while(smileyCodes.length % columns != 0)
                columns--;
            rows = smileyCodes.length / columns;
        }
        visibleRows = (Layout.screenHeight - Layout.bottomBarHeight) / (Layout.tileSize + margin) - 2;
        if(visibleRows >= rows)
            visibleRows = rows - 1;
        viewBottom = visibleRows;
        display.setCurrent(this);
        parentForm = formScreen;
        this.display = display;
        setFullScreenMode(true);
    }

    protected final void keyPressed(int i)
    {
        switch(i)
        {
        case -7: 
            display.setCurrent(parentForm);
            return;

        case -6: 
            insertSmiley(selected);
            return;

        default:
            try
            {
            	int j;
                switch(j=getGameAction(i))
                {
                case Canvas.UP:
                	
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
            catch(IllegalArgumentException _ex) { }
            return;
        }
    }

    protected final void keyReleased(int i)
    {
    }

    private void insertSmiley(int i)
    {
        String s = parentForm.getText2(0);
        s = new StringBuffer( String.valueOf( s ) ).append(" ").append(smileyCodes[i]).append(" ").toString();
        FormScreen formscreen = parentForm;
		{
			String s1 = s;
			int j = 0;
			FormScreen formscreen1 = formscreen;
			Item item;
			if((item = (Item)formscreen.inputItems.elementAt(j)) instanceof TextField)
			{
				TextField textfield;
				textfield = (TextField)item;
				textfield.setString(s1);
			}
		}
        display.setCurrent(parentForm);
    }

    protected final void paint(Graphics graphics)
    {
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
        graphics.fillRect(originX + margin, originY + margin, columns * cellSize, rows * cellSize);
        graphics.setColor(0xffffff);
        graphics.fillRect(originX - margin, originY - margin, columns * cellSize, rows * cellSize);
        graphics.setColor(0);
        graphics.drawRect(originX - margin, originY - margin, columns * cellSize, rows * cellSize);
        int i = viewTop * columns;
        int j = 0;
        originX = originX;
        originY = originY;
        for(int k = viewTop; k <= viewBottom; k++)
        {
            for(int l = 0; l < columns; l++)
            {
                int i1 = originY + (k - viewTop) * cellSize;
                if(i == selected)
                    graphics.drawRect(originX + l * cellSize - margin, i1 - margin, cellSize, cellSize);
                graphics.drawImage(Images.smileyImages[i], originX + l * cellSize, i1, 20);
                i++;
            }

        }

        originX = originX;
        originY = originY;
		{
			Graphics graphics1 = graphics;
	        if(Resources.popupSelectBackKeys[0].length() > 0)
	            UiPainter.drawGradientFrame(graphics1, -3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth + 3, Layout.bottomBarHeight);
	        if(Resources.popupSelectBackKeys[1].length() > 0)
	            UiPainter.drawGradientFrame(graphics1, Layout.screenWidth - Layout.sideBarWidth + 3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth, Layout.bottomBarHeight);
		}
        int j1 = Layout.edgeMargin;
        int k1 = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		{
			Graphics graphics2 = graphics;
	        if(Resources.popupSelectBackKeys[0].length() > 0)
	        {
	            UiPainter.drawText(graphics2, Resources.popupSelectBackKeys[0], j1 - 1, k1 - 1, Fonts.hintFont, 0, 1);
	            UiPainter.drawText(graphics2, Resources.popupSelectBackKeys[0], j1, k1, Fonts.hintFont, 0xffffff, 1);
	        }
		}
        int l1 = Layout.screenWidth - Layout.edgeMargin;
        int i2 = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		{
			Graphics graphics3 = graphics;
	        if(Resources.popupSelectBackKeys[1].length() > 0)
	        {
	            UiPainter.drawText(graphics3, Resources.popupSelectBackKeys[1], l1 - 1, i2 - 1, Fonts.hintFont, 0, 1);
	            UiPainter.drawText(graphics3, Resources.popupSelectBackKeys[1], l1, i2, Fonts.hintFont, 0xffffff, 1);
	        }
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
