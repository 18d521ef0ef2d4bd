package unnamed;

import javax.microedition.lcdui.Graphics;

public class TabBar extends ListScreen
{
	public TabBar(final MainCanvas c)
	{
		super(c, (byte)0);
		visibleRows = Layout.maxVisibleRows - 1;
		showHeader = true;
	}
	
	public final void initScreen()
	{
		super.initScreen();
		firstRowY = y + Layout.titleHeight + Layout.tickGap + Layout.tabHeight + (Layout.rowHeight>>1);
		visibleRows = Layout.maxVisibleRows - 1;
	}
	
	public void paint(final Graphics g)
	{
		super.paint(g);
		
		// tab bar
		g.setColor(0x88c6e8);
		g.fillRect(x+1, y+Layout.titleHeight, width-1, Layout.tabHeight + Layout.tickGap);
		final Graphics cg = g;
		final TabBar ob = this;
		int x = this.x + 2;
		final int offset = ob.y + Layout.titleHeight + Layout.tickGap;
		final int tabHeight = Layout.tabHeight>>1;
		cg.setClip(ob.x, offset, Layout.screenWidth-(ob.x<<1), Layout.tabHeight);
		for (int i = 0; i < ob.tabLabels.length; i++)
		{
			final int sWidth = Fonts.smallFont.stringWidth(ob.tabLabels[i]) + 10;
			if (i == ob.selectedTab)
			{
				// selected tab
				cg.setColor(0xffffff);
				cg.fillRoundRect(x + 1, offset, sWidth - 1, Layout.tabHeight, 7, 7);
				cg.setColor(0xeeeeee);
				cg.fillRect(x + 1, offset + tabHeight, sWidth - 1, tabHeight);
				cg.setColor(0x000000);
				cg.drawRoundRect(x, offset, sWidth, Layout.tabHeight + 7, 7, 7);
				UiPainter.drawText(cg, ob.tabLabels[i], x+5-1, offset + tabHeight + 1, Fonts.smallFont, 0xFFFFFF, Graphics.LEFT);
				UiPainter.drawText(cg, ob.tabLabels[i], x+5, offset + tabHeight, Fonts.smallFont, 0x333333, Graphics.LEFT);
				cg.setColor(0x000000);
				cg.drawLine(0, offset + Layout.tabHeight - 1, x, offset + Layout.tabHeight - 1);
				cg.drawLine(x + sWidth, offset + Layout.tabHeight - 1, Layout.screenWidth, 
							offset + Layout.tabHeight - 1);
			}
			else
			{
				// other tabs
				cg.setColor(0x333333);
				cg.fillRoundRect(x + 1, offset, sWidth - 1, Layout.tabHeight, 7, 7);
				cg.setColor(0x000000);
				cg.fillRect(x + 1, offset + tabHeight, sWidth - 1, tabHeight);
				cg.setColor(0x000000);
				cg.drawRoundRect(x, offset, sWidth, Layout.tabHeight + 7, 7, 7);
				UiPainter.drawText(cg, ob.tabLabels[i], x+5-1, offset + tabHeight + 1, Fonts.smallFont, 0x000000, Graphics.LEFT);
				UiPainter.drawText(cg, ob.tabLabels[i], x+5, offset + tabHeight, Fonts.smallFont, 0xFFFFFF, Graphics.LEFT);
			}
			x = x + sWidth;
		}
		cg.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		cg.setColor(0xeeeeee);
		cg.fillRect(ob.x+1, offset+Layout.tabHeight, 
					ob.width-1, ob.height+ob.y-offset-Layout.tabHeight);
		
		// update notice
		UiPainter.drawNotice(g);
	}
	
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
