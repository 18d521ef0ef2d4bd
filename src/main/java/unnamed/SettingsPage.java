/*
 * Lets the user pick an online status on the first tab and a profile visibility level on the
 * second, each as three radio rows. Selecting a row with either soft key writes the matching value
 * into AppStore.account, sets workerEnabled and calls startWorker, whose run method posts both
 * values with the session id and reports the server's reply through the controller. reload
 * rebuilds the item, type, enabled and checked arrays whenever the tab changes or a choice is
 * made, and paint draws the rows followed by a wrapped description of the selected row. Leaving
 * the page logs both choices, saves settings and either closes or advances a running wizard.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SettingsPage extends TabBar
{
	/* profile status options */
	private boolean[] optionChecked;
	
	/**
	 * Scrolls the selected row's label as a marquee; reset after every vertical move so the newly
	 * selected label starts over.
	 */
	private MarqueeText labelScroller;
	
	/**
	 * selectedTab starts at 0, so reload(true) fills the status rows and selects the first enabled
	 * one before the page is shown.
	 */
	public SettingsPage(final MainCanvas controller)
	{
		super(controller);
		labelScroller = new MarqueeText(controller);
		
		title = Resources.statusPrivacyTitle;
		tabLabels = Resources.privacyTabLabels;
		labels = Resources.privacyLabels;
		scrollOffset = 0;
		scrollSub = 0;
		reload(true);
	}
	
	/* confirmation submission */
	public final void onLeftSoftKey()
	{
		// Row order differs from the stored codes on the status tab: row 0 stores 1, row 1 stores
		// 2 and row 2 stores 0, the inverse of the switch in loadStatusOptions.
		if (selectedTab == 0)
		{
			switch(selectedIndex)
			{
				// Picking the value already set only shows an alert naming the row; no request is
				// sent.
				case 0:
					if(AppStore.account.onlineStatus != 1)
					{
						AppStore.account.onlineStatus = 1;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.statusAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
				case 1:
					if(AppStore.account.onlineStatus != 2)
					{
						AppStore.account.onlineStatus = 2;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.statusAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
				case 2:
					if(AppStore.account.onlineStatus != 0)
					{
						AppStore.account.onlineStatus = 0;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.statusAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
			}
		}
		else
		{
			// Privacy codes equal the row index, matching loadProfileOptions, which checks
			// optionChecked[privacy].
			switch(selectedIndex)
			{
				case 0:
					if(AppStore.account.privacy != 0)
					{
						AppStore.account.privacy = 0;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.profileAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
				case 1:
					if(AppStore.account.privacy != 1)
					{
						AppStore.account.privacy = 1;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.profileAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
				case 2:
					if(AppStore.account.privacy != 2)
					{
						AppStore.account.privacy = 2;
						workerEnabled = true;
						startWorker();
					}
					else
						controller.showAlert(Resources.profileAlreadySet + items[selectedIndex], Resources.infoTitle);
					break;
			}
		}
		// reload(false) rebuilds the arrays so the radio check follows the new value while
		// selectedIndex stays on the chosen row.
		reload(false);
	}
	
	public final void onHide()
	{
		// Both codes index label tables for the analytics event, so each must be a valid index
		// into StringTables.privacyLevels and visibilityLevels or this throws before settings are
		// saved.
		final Hashtable param = new Hashtable();
		param.put("User", StringTables.privacyLevels[AppStore.account.onlineStatus]);
		param.put("Profile", StringTables.visibilityLevels[AppStore.account.privacy]);
		Analytics.logEvent("EditPrivacy", param);
		AppStore.saveSettings();
		
		controller.closeSubAndRefresh();
		// In a wizard the step counter advances; reaching wizardStepCount closes the page,
		// otherwise the next entry of GameConstants.wizardScreens is shown.
		if (AppStore.wizardRunning)
		{
			AppStore.wizardStep++;
			if (AppStore.wizardStep == AppStore.wizardStepCount)
				controller.closeSubAndRefresh();
			else
				controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
		}
		else
			controller.closeSubAndRefresh();
	}
	
	/**
	 * Sends the status as ss and privacy as pv with the session id; a reply whose r field is 0
	 * shows the saved message, -1 switches to screen 204 and closes the page, and any other code
	 * only clears the status.
	 */
	public final void run()
	{
		controller.setStatus(Resources.savingSettings, false, false);
		try
		{
			final String response = HttpClient.postText("https://www.social.example/v05/settings/set_status",
					"PHPSESSID=" + AppStore.sessionId + "&ss=" + AppStore.account.onlineStatus + "&pv=" + AppStore.account.privacy, true);
			final JsonObject json = new JsonObject(response);
			final int result = json.getInt("r");
			if (result == 0)
				controller.setStatus(Resources.settingsSaved, true, true);
			else
			{
				switch(result)
				{
					case -1:
						controller.switchScreen((short)204);
						controller.closeSubAndRefresh();
						break;
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception from the request or from parsing the reply hides the loading indicator
			// and switches to screen 213.
			controller.hideLoading();
			controller.switchScreen((short)213);
		}
		// Reached after success, a handled code or a caught exception, removing the saving message
		// set at the start.
		controller.clearStatus(Resources.savingSettings, false);
	}
	
	/**
	 * Both soft keys apply the selected row.
	 */
	final void onRightSoftKey()
	{
		onLeftSoftKey();
	}
	
	/* skips disabled options */
	final boolean moveUp()
	{
		// Repeats the parent move until it lands on an enabled row; both loaders enable every row,
		// so one move suffices and moved reflects only the last call.
		boolean moved = super.moveUp();
		while (!optionEnabled[selectedIndex])
			moved = super.moveUp();
		labelScroller.reset();
		return moved;
	}
	
	/* skips disabled options */
	final boolean moveDown()
	{
		boolean moved = super.moveDown();
		while (!optionEnabled[selectedIndex])
			moved = super.moveDown();
		labelScroller.reset();
		return moved;
	}
	
	/**
	 * Changing tab rebuilds the rows for the new tab and reselects the first enabled one.
	 */
	final void moveLeft()
	{
		super.moveLeft();
		reload(true);
	}
	
	final void moveRight()
	{
		super.moveRight();
		reload(true);
	}
	
	public final void paint(final Graphics g)
	{
		super.paint(g);
		drawItems(g);
		
		// MARGIN is the left inset, a tenth of the width past x, and the wrap width leaves that
		// inset on both sides; DESC_MARGIN is 20 pixels below the last row.
		final int MARGIN = x+(width/10);
		final int DESC_MARGIN = firstRowY+(Layout.rowHeight*items.length)+20;
		Vector lines = null;
		if (selectedTab == 0)
			lines = AppUtil.wrapText(Resources.statusDescriptions[selectedIndex],
										Layout.screenWidth-(MARGIN*2), Fonts.captionFont, false, false);
		else
			lines = AppUtil.wrapText(Resources.profileDescriptions[selectedIndex],
										Layout.screenWidth-(MARGIN*2), Fonts.captionFont, false, false);
		// The text block is centred between DESC_MARGIN and the page bottom: with DESC_MARGIN 200,
		// bottom 320, three lines and lineHeight 14, it starts at 200 + 60 - 24 = 236.
		UiPainter.drawTextLines(g, lines, MARGIN, (DESC_MARGIN + (height+y-DESC_MARGIN)/2 - (lines.size()*(Layout.lineHeight+2))/2),
						 	  Fonts.captionFont, 0x333333);
	}
	
	public final void drawItem(Graphics g, final int count, final int i)
	{
		short x = (short)Layout.listTop;
		// y is the row's vertical centre after scrolling: with firstRowY 80, rowHeight 30, row 2
		// and scrollOffset 0 it is 80 + 60 + 15 = 155.
		short y = (short)(firstRowY+Layout.rowHeight*(i-scrollOffset)+(Layout.rowHeight>>1));
		
		if (selectedIndex == i)
			UiPainter.fillRoundedRect(g, Layout.centerX, y, Layout.rightEdge-1, Layout.rowHeight, 0, 0);
		
		// type indicator
		if (selectedTab == 0)
		{
			// Status icons are picked by comparing the row label with the Resources strings, so a
			// label matching none gets no icon.
			if (items[i].equals(Resources.statusOnline))
				g.drawImage(Images.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			else if (items[i].equals(Resources.statusUserOnline))
				g.drawImage(Images.userOnlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			else if (items[i].equals(Resources.statusUndercover))
				g.drawImage(Images.undercoverUserIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		else // overlay on the limited options
		{
			// On the profile tab every row shows the online icon, and rows 1 and 2 add the limited
			// overlay just right of its centre.
			if (i >= 0)
				g.drawImage(Images.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			switch(i)
			{
				case 1:
					g.drawImage(Images.ltdOverlay, x+1, y, Graphics.LEFT | Graphics.VCENTER);
					break;
				case 2:
					g.drawImage(Images.ltdOverlay, x+1, y, Graphics.LEFT | Graphics.VCENTER);
					break;
			}
		}
		
		// optionTypes selects the layout: 1 is a radio row with its button at three quarters of
		// the screen width, 0 and 3 plain labels, 2 a label with a rule, skipped when null, and 4
		// a radio with a rule; both loaders set only type 1.
		switch(optionTypes[i])
		{
			case 0:
				drawLabel(g, i, textX, y);
				break;
			case 1:
				drawOption(g, y, i, (short)(3*(Layout.screenWidth>>2)));
				break;
			case 2:
				if (items[i] == null)
					break;
				
				drawLabel(g, i, x, y);
				// The rule sits half a caption-font height below the row's top edge, computed
				// without the half-row offset used for y.
				g.drawLine(Layout.edgePad+3, firstRowY+Layout.rowHeight*(i-scrollOffset)+
							(Fonts.captionFont.getHeight()>>1),
						   Layout.rightEdge, firstRowY+Layout.rowHeight*(i-scrollOffset)+
						   	(Fonts.captionFont.getHeight()>>1));
				break;
			case 3:
				drawLabel(g, i, x, y);
				break;
			case 4:
				drawOption(g, y, i, x);
				g.drawLine(Layout.edgePad+3, firstRowY+Layout.rowHeight*(i-scrollOffset)+
							(Fonts.captionFont.getHeight()>>1),
						   Layout.rightEdge, firstRowY+Layout.rowHeight*(i-scrollOffset)+
						   	(Fonts.captionFont.getHeight()>>1));
		}
	}
	
	/**
	 * Disabled rows show only the greyed button; enabled rows draw the empty button and overlay
	 * the checked image when optionChecked is set. Text is white on the selected row, where
	 * drawItem painted the highlight, and dark grey elsewhere.
	 */
	private void drawOption(final Graphics g, final int y, final int i, final int x)
	{
		// draw radio button
		if (optionEnabled[i])
		{
			g.drawImage(Images.radioButton, x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (optionChecked[i])
				g.drawImage(Images.radioButtonChecked, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		else
			g.drawImage(Images.radioButtonGreyed, x, y, Graphics.HCENTER | Graphics.VCENTER);
		
		if (selectedIndex == i)
			UiPainter.drawText(g, items[i], textX, y, Fonts.captionFont, 0xFFFFFF, textAnchor);
		else
			UiPainter.drawText(g, items[i], textX, y, Fonts.captionFont, 0x333333, textAnchor);
	}
	
	/* the selected label scrolls as a marquee */
	private void drawLabel(final Graphics g, final int i, final int x, final int y)
	{
		// The marquee gets width - x as its available width for the selected label.
		if (selectedIndex == i)
			labelScroller.drawScrolling(g, items[i], width-x, x, y, Fonts.captionFont,
					0xFFFFFF, Layout.iconGap, true);
		else
		{
			int color = 0x333333;
			// Disabled rows are drawn lighter grey, except type 3 labels, which keep the normal
			// colour.
			if (!optionEnabled[i] && optionTypes[i] != 3)
				color = 0x999999;
			
			UiPainter.drawText(g, items[i], x, y, Fonts.captionFont, color, textAnchor);
		}
	}
	
	/**
	 * Both tabs have three rows; arrays are reallocated on every call, dropping previous contents,
	 * and with reset false selectedIndex is kept. Other tab values leave the arrays unchanged.
	 */
	private void reload(final boolean reset)
	{
		switch (selectedTab)
		{
			case 0:
				optionCount = 3;
				allocateArrays();
				loadStatusOptions();
				if (reset)
					selectedIndex = findFirstEnabled();
				break;
			case 1:
				optionCount = 3;
				allocateArrays();
				loadProfileOptions();
				if (reset)
					selectedIndex = findFirstEnabled();
				break;
			default:
				// nothing
		}
		onShow();
	}
	
	/**
	 * Fills the three status rows unchecked and enabled, then checks the row matching
	 * onlineStatus; a code other than 0, 1 or 2 leaves all unchecked. Returns the row count, or -1
	 * if filling throws.
	 */
	private int loadStatusOptions()
	{
		try
		{
			items[0] = Resources.statusOnline;
			optionTypes[0] = 1;
			optionChecked[0] = false;
			optionEnabled[0] = true;
			items[1] = Resources.statusUserOnline;
			optionTypes[1] = 1;
			optionChecked[1] = false;
			optionEnabled[1] = true;
			items[2] = Resources.statusUndercover;
			optionTypes[2] = 1;
			optionChecked[2] = false;
			optionEnabled[2] = true;
			
			switch(AppStore.account.onlineStatus)
			{
				case 0:
					optionChecked[2] = true;
					break;
				case 1:
					optionChecked[0] = true;
					break;
				case 2:
					optionChecked[1] = true;
					break;
			}
			return 3;
		}
		catch(Exception ex)
		{
			return -1;
		}
	}
	
	private int loadProfileOptions()
	{
		try
		{
			items[0] = Resources.profileForAll;
			optionTypes[0] = 1;
			optionChecked[0] = false;
			optionEnabled[0] = true;
			items[1] = Resources.profileLimited;
			optionTypes[1] = 1;
			optionChecked[1] = false;
			optionEnabled[1] = true;
			items[2] = Resources.profileRestricted;
			optionTypes[2] = 1;
			optionChecked[2] = false;
			optionEnabled[2] = true;
			// A privacy value outside 0 to 2 throws here, so the rows stay filled with none
			// checked and -1 is returned.
			optionChecked[AppStore.account.privacy] = true;
			return 3;
		}
		catch(Exception ex)
		{
			return -1;
		}
	}
	
	/**
	 * Finds the first enabled option within the list of options
	 * 
	 * @return Index of first enabled option
	 */
	private int findFirstEnabled()
	{
		// With optionCount 3 and row 0 enabled the loop does not run and 0 is returned.
		int i = 0;
		while (!optionEnabled[i] && i < optionCount-1)
			i++;
		if (i == optionCount-1)
			i = 0;
		return i;
	}
	
	/**
	 * optionCount must be set first; all four row arrays share that length, which the loaders and
	 * drawItem rely on.
	 */
	private void allocateArrays()
	{
		items = new String[optionCount];
		optionTypes = new int[optionCount];
		optionEnabled = new boolean[optionCount];
		optionChecked = new boolean[optionCount];
	}

	/**
	 * Per-row flag: disabled rows are skipped by moveUp and moveDown and drawn greyed.
	 */
	private boolean[] optionEnabled;
	/**
	 * Per-row layout code read by drawItem.
	 */
	private int[] optionTypes;
	private int optionCount;
}
