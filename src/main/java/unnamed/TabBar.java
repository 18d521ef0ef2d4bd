/*
 * Adds a row of tabs between the title and the list of a ListScreen and tracks which tab is
 * selected. Subclasses set tabLabels and react to moveLeft and moveRight, which change selectedTab
 * with wraparound. initScreen shifts the first row below the strip, and paint draws the parent
 * content, then the tabs left to right sized to their labels, then the content background and an
 * update notice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TabBar extends ListScreen
{
	public TabBar(final MainCanvas controller)
	{
		super(controller, (byte)0);
		// One row fewer than the layout maximum, leaving room for the tab strip; initScreen sets
		// it again.
		visibleRows = Layout.maxVisibleRows - 1;
		showHeader = true;
	}
	
	public final void initScreen()
	{
		super.initScreen();
		// First row centre: below the title, tick gap and tab strip plus half a row, matching the
		// row-centre y that drawItem computes.
		firstRowY = y + Layout.titleHeight + Layout.tickGap + Layout.tabHeight + (Layout.rowHeight>>1);
		visibleRows = Layout.maxVisibleRows - 1;
	}
	
	public void paint(final Graphics g)
	{
		super.paint(g);
		
		// tab bar
		g.setColor(0x88c6e8);
		g.fillRect(x+1, y+Layout.titleHeight, width-1, Layout.tabHeight + Layout.tickGap);
		int x = this.x + 2;
		final int offset = this.y + Layout.titleHeight + Layout.tickGap;
		final int halfHeight = Layout.tabHeight>>1;
		// Clipping to the strip hides tabs that run past the right edge; the full-screen clip is
		// restored after the loop.
		g.setClip(this.x, offset, Layout.screenWidth-(this.x<<1), Layout.tabHeight);
		for (int i = 0; i < tabLabels.length; i++)
		{
			// Each tab is its label width plus 10: labels of 40 and 50 pixels give tabs at x+2 and
			// x+52, 50 and 60 wide.
			final int tabWidth = Fonts.smallFont.stringWidth(tabLabels[i]) + 10;
			if (i == selectedTab)
			{
				// selected tab
				g.setColor(0xffffff);
				g.fillRoundRect(x + 1, offset, tabWidth - 1, Layout.tabHeight, 7, 7);
				g.setColor(0xeeeeee);
				g.fillRect(x + 1, offset + halfHeight, tabWidth - 1, halfHeight);
				g.setColor(0x000000);
				// The outline is 7 pixels taller than the strip, so its lower rounded corners fall
				// outside the clip and the tab looks open at the bottom.
				g.drawRoundRect(x, offset, tabWidth, Layout.tabHeight + 7, 7, 7);
				// Text is drawn twice, a one-pixel offset copy first, for a shadow.
				UiPainter.drawText(g, tabLabels[i], x+5-1, offset + halfHeight + 1, Fonts.smallFont, 0xFFFFFF, Graphics.LEFT);
				UiPainter.drawText(g, tabLabels[i], x+5, offset + halfHeight, Fonts.smallFont, 0x333333, Graphics.LEFT);
				g.setColor(0x000000);
				// The baseline runs on both sides of the selected tab but not under it.
				g.drawLine(0, offset + Layout.tabHeight - 1, x, offset + Layout.tabHeight - 1);
				g.drawLine(x + tabWidth, offset + Layout.tabHeight - 1, Layout.screenWidth, 
							offset + Layout.tabHeight - 1);
			}
			else
			{
				// other tabs
				g.setColor(0x333333);
				g.fillRoundRect(x + 1, offset, tabWidth - 1, Layout.tabHeight, 7, 7);
				g.setColor(0x000000);
				g.fillRect(x + 1, offset + halfHeight, tabWidth - 1, halfHeight);
				g.setColor(0x000000);
				g.drawRoundRect(x, offset, tabWidth, Layout.tabHeight + 7, 7, 7);
				UiPainter.drawText(g, tabLabels[i], x+5-1, offset + halfHeight + 1, Fonts.smallFont, 0x000000, Graphics.LEFT);
				UiPainter.drawText(g, tabLabels[i], x+5, offset + halfHeight, Fonts.smallFont, 0xFFFFFF, Graphics.LEFT);
			}
			x = x + tabWidth;
		}
		g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		g.setColor(0xeeeeee);
		g.fillRect(this.x+1, offset+Layout.tabHeight, 
					this.width-1, this.height+this.y-offset-Layout.tabHeight);
		
		// update notice
		UiPainter.drawNotice(g);
	}
	
	/**
	 * Wraps: left from the first tab goes to the last, and moveRight goes from the last back to
	 * the first.
	 */
	void moveLeft()
	{
		if(selectedTab > 0)
			selectedTab--;
		else
			selectedTab = (short)(tabLabels.length - 1);
	}
	
	void moveRight()
	{
		if(selectedTab < (tabLabels.length - 1))
			selectedTab++;
		else
			selectedTab = 0;
	}
	
	/* tab menu stuff */
	public String[] tabLabels = null;
	public short selectedTab = 0;
}
