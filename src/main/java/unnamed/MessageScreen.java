/*
 * Shows one map object as a scrolling detail screen: a header row with an icon chosen by object
 * type, then the object's description wrapped into lines below it. The text is wrapped in
 * initScreen, and again in paint whenever the static needUpdate flag is set, which paint then
 * clears. The right soft key acts by cursor position, and each of the three open methods pops up
 * an OptionList built from a fixed list of action codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends ScrollList {
    
    /**
     * Top of the text area for the current paint, set by drawItems.
     */
    private int drawY;
    /**
     * When true, the next paint rewraps the description and clears the flag; it is static, so it
     * applies to whichever instance paints first.
     */
    public static boolean needUpdate = false;
	
	/**
	 * The pin image depends on the object type; types 3 and 4 end up with the location pin for the
	 * item's category.
	 */
	public MessageScreen(MainCanvas controller, String name, MapObject item) {
		super(controller, name, 1, item);
		
		// Mirrors the item's flagged value, which onRightSoftKey uses to choose between actions 56
		// and 23.
		selected = item.flagged;
		switch (item.type) {
		case 3:
		case 4:
			// Types 3 and 4 are cast to ItemData, so such items must be of that class.
			if (((ItemData) item).feedIds.length > 0) {
				if (Images.colorImages.containsKey(((ItemData) item).feedIds[0])) {
					upImage = (Image) Images.colorImages.get(((ItemData) item).feedIds[0]);
				} else {
					upImage = Images.rssPins[((ItemData) item).category];
				}
			} else {
				upImage = Images.locationPins[((ItemData) item).category];
			}
			
			upImage = Images.locationPins[((ItemData) item).category];
			break;
		case 6:
			upImage = Images.eventIcon;
			break;
		case 7:
			upImage = Images.mapMenuIcon;
			break;
		default:
			upImage = Images.userOnlineIcon;
		}
		
		loaded = true;
		
		if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type))
			lastPressed = true;
		
		firstPressed = true;
		cycle = true;
		wrap = false;
		pressFirst = 0;
	}

	public final void initScreen() {
		super.initScreen();
		
		// Wraps the description to the width right of textX, leaving a margin of 5 pixels.
		this.items = AppUtil.wrapText(new StringBuffer().append(Resources.descriptionPrefix).append(this.item.description).toString(), Layout.screenWidth - (textX + 5),
										Fonts.captionFont, false, false);
		size = items.size();
	}

	public final void onRightSoftKey() {
		// Only cursor values -2, -1 and 0 trigger an action; for any other value only
		// refreshScreens runs.
		switch (cursor) {
		case -2:
			if (item.type == 0) {
				controller.showAlert(Resources.itemAlertText, Resources.itemAlertTitle);
			} else {
				// Item types other than 0 switch to screen 221 and the list is scrolled back to
				// its top.
				controller.switchScreen((short) 221);
				cursor = 0;
				offset = 0;
			}
			break;
			
		case -1:
			if (selected) OptionList.handleAction(controller, (short) 56);
			else OptionList.handleAction(controller, (short) 23);
			break;
			
		case 0:
			if (item.type == 0 || item.type == 3 || item.type == 4)
				OptionList.handleAction(controller, (short) 26);
			break;
		}
		controller.refreshScreens();
	}
	public final void paint(Graphics g) {
		if (needUpdate) {
			// Uses a margin of 3 pixels, two less than initScreen, so a rewrap here can give
			// slightly wider lines.
			this.items = AppUtil.wrapText(new StringBuffer().append(Resources.descriptionPrefix).append(this.item.description).toString(), Layout.screenWidth - textX - 3,
											Fonts.captionFont, false, false);
			size = items.size();
			needUpdate = false;
		}
		
		// paintItem is called with -1, and its returned y plus 2 becomes scrollTop, the top of the
		// text area and of the scrollbar.
		int py = paintItem(g, -1);
		py = py + 2;
		scrollTop = py;
		
		// Paint detail background
		if (cursor >= 0) {
			g.setColor(0xeeeeee);
			g.fillRect(textX - 2, py, Layout.screenWidth - (textX - 2), Layout.contentTop + Layout.contentHeight - py - 3);
		}
		
		py = py + rowHeight;
		if (items != null) drawItems(g, py);
	}
	private void drawItems(Graphics g, int top) {
		// updateRange sets offset and end, the visible slice of lines; line i is drawn (i -
		// offset) * rowStep below top.
		updateRange();
		drawY = top;
		// Each line is drawn twice: a light shadow offset by one pixel, then the dark text
		for (int i = offset; i < end; i++) {
			UiPainter.drawTextBlock(g, (Vector) items.elementAt(i), textX + 1, drawY + (i - offset) * rowStep + 1,
										Fonts.captionFont, 0xeeeeee);
			UiPainter.drawTextBlock(g, (Vector) items.elementAt(i), textX, drawY + (i - offset) * rowStep, 
										Fonts.captionFont, 0x333333);
		}
		
		// The scrollbar appears only when there are more lines than fit.
		if (size > visibleCount) paintScrollbar(g, scrollTop);
	}

	public final void openInfo() {
		// The open methods differ only in their action codes; openShare has openSearch's list plus
		// 21.
		short[] actions = new short[] { 26, 27, 31, 23, 24 };
		OptionList opsMenu = new OptionList(controller, 0, actions, null, Resources.optionsTitle);
		this.controller.setPopup(opsMenu);
	}
	
	public final void openShare() {
		short[] actions = new short[] { 26, 30, 29, 23, 20, 21 };
		OptionList opsMenu = new OptionList(controller, 0, actions, null, Resources.optionsTitle);
		this.controller.setPopup(opsMenu);
	}

	public final void openSearch() {
		short[] actions = new short[] { 26, 30, 29, 23, 20 };
		OptionList opsMenu = new OptionList(controller, 0, actions, null, Resources.optionsTitle);
		this.controller.setPopup(opsMenu);
	}
}
