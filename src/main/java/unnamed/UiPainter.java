package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Helps drawing texts, boxes, etc on the screen.
 */
public final class UiPainter {
	/**
	 * Horizontal offsets of the animated boxes relative to the screen center.
	 */
	private static int[] jitterOffsets = { -55, -27, 1, 29 };

	/**
	 * Initial animation step of each box.
	 */
	private static int[] JITTER_BASE = { 10, 9, 8, 7 };

	/**
	 * Current animation step of each box.
	 */
	private static int[] jitterState = { JITTER_BASE[0], JITTER_BASE[1],
			JITTER_BASE[2], JITTER_BASE[3] };

	/**
	 * Number of animation steps.
	 */
	private static int jitterPeriod = 11;

    /**
     * The shades from white to dark grey.
     */
    private static int[] palette = { 0xffffff, 0xe7e7e7, 0xeeeeee, 0xd7d7d7,
            0xdddddd, 0xcccccc, 0xbbbbbb, 0xaaaaaa, 0x999999,
            0x888888, 0x777777, 0x666666, 0x555555 };

    /**
     * Determine y-position for text baseline.
     *
     * @param y the y-position to center within
     * @return y baseline for text drawing
     */
    private static final int baselineY(int y, Font font) {
    	// A quarter of the font height is added to y so the baseline falls roughly on y, making
    	// text look vertically centered on it.
    	return y + (font.getHeight() >> 2);
    }
    
	/**
	 * Draw text and properly center it.
	 * 
	 * @param g <code>Graphics</code>
	 * @param text <code>String</code> to display
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param font <code>Font</code>
	 * @param color <code>int</code>
	 * @param anchorPoint <code>int</code> similar to Graphics.LEFT
	 */
	public static final void drawText(Graphics g, String text, int x, int y,
			Font font, int color, int anchorPoint) {
		// The font and color stay set on g after the call, so later drawing with the same Graphics
		// uses them.
		g.setFont(font);
		g.setColor(color);
		// BASELINE is always added to the anchor, so anchorPoint should hold only a horizontal
		// flag such as LEFT, HCENTER or RIGHT. Graphics rejects a second vertical flag.
		int baseLine = baselineY(y, font);
		if (text != null) {
			// A null text still changes the font and color of g. Only the drawing is skipped.
			g.drawString(text, x, baseLine, Graphics.BASELINE | anchorPoint);
		}
	}
    
    /**
     * Draw a black outlined rectangle around a center point.
     *
     * @param graphics
     * @param x
     * @param y
     * @param w
     * @param h
     * @param color
     */
    public static final void drawOutlinedRect(Graphics graphics, int x, int y,
            int w, int h, int color) {
        // drawRect covers w + 1 by h + 1 pixels, so this outline reaches one pixel further right
        // and down than fillColorRect with the same size.
        graphics.setColor(0x000000);
        // The outline is always black, and the color argument is ignored.
        graphics.drawRect(x - (w >> 1), y - (h >> 1), w, h);
    }

	/**
	 * Fill a color box to utilize x,y from a centered square's origin.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of square
	 * @param h <code>int</code> height of square
	 * @param color <code>int</code>
	 */
	public static final void fillColorRect(Graphics g, int x, int y, int w,
			int h, int color) {
		// x and y are the center. Halving by shift rounds down, so an even w such as 10 fills x -
		// 5 to x + 4, one pixel more on the left.
		g.setColor(color);
		g.fillRect(x - (w >> 1), y - (h >> 1), w, h);
	}    

	/**
	 * Fill a box around a center point; the corners are drawn square.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of round box
	 * @param h <code>int</code> height of round box
	 * @param radius <code>int</code> corner radius
	 * @param color <code>int</code>
	 */
    public static final void fillRoundedRect(Graphics g, int x, int y,
            int w, int h, int radius, int color) {
    	// As in fillColorRect, x and y are the center of the box and not its corner.
    	g.setColor(color);
    	// The corner arcs are 0, so the rectangle is always square-cornered and radius is ignored.
    	g.fillRoundRect(x - (w >> 1), y - (h >> 1), w, h, 0, 0);
    }    

	/**
	 * Draw the beveled background of an unselected list row.
	 * 
	 * @param g <code>Graphics</code>
	 * @param xStart <code>int</code> starting position for background
	 * @param y <code>int</code> vertical position of background
	 * @param w <code>int</code> width of background
	 * @param scrollbarShown whether the width leaves room for the scroll bar
	 * @return the y position of the next row
	 */
	public static final int drawBevelPanel(Graphics g, int xStart, int y, int w,
			boolean scrollbarShown) {
		// The panel is inset one pixel from xStart, and w loses 2, so one pixel is left free on
		// each side of the given width.
		int x = xStart + 1;
		w -= 2;
		if (scrollbarShown) {
			// With the scroll bar shown the width is narrowed by the scroll bar width, and xStart is
			// added back to it.
			w = w - Layout.scrollbarWidth + xStart - 2;
		}
		// The row height is fixed by Layout, so every panel is the same height whatever the caller
		// draws inside it.
		int h = Layout.rowHeight;
		// right is an absolute x coordinate, and the gradient helpers below take it as the end of
		// their lines, not as a width.
		int right = x + w;
		// The bevel is one eighth of the row height and each band is one quarter. For example, a
		// 32-pixel row gives a 4-pixel bevel and two 8-pixel gradient bands above a 16-pixel
		// bottom fill.
		int bevel = h >> 3;
		int quarter = h >> 2;
		// reflection effect on background
		fillSlantedGradient(g, x, y, right, quarter, 0x7a7a7a, 0x666666,
				bevel);

		// outline of the top edge
		g.setColor(0x000000);
		// The top outline is inset by the bevel at both ends, so it meets the slanted corners of
		// the first band instead of running past them.
		g.drawLine(x + bevel, y, right - bevel, y);

		// more reflection at half height
		int middleY = y + quarter;
		// The middle band has no slant, so it runs the full width from x to right.
		fillVerticalGradient(g, x, middleY, right, quarter, 0x666666,
				0x333333);

		// fill rest of background with a bevel at the bottom
		int bottomY = middleY + quarter;
		// The bottom band takes whatever height remains, so the bands always add up to exactly h
		// even when h is not a multiple of 4.
		int bottomH = h + y - bottomY;
		// The bottom band uses the same bevel size as the top, so the lower corners slant inward
		// by the same amount.
		fillBackgroundGradient(g, x, bottomY, right, bottomH, 0x1c1c1c,
				0x000000, bevel);

		g.setColor(0x000000);
		// This line lies at y + h, one row below the last gradient line. It is inset by bevel, one
		// step past the inset of that last line.
		g.drawLine(x + bevel, bottomY + bottomH, right - bevel, bottomY + bottomH);

		// side frames
		int top = y + bevel;
		// The side lines stop two bevels above the bottom, leaving room for the beveled lower
		// corners drawn by fillBackgroundGradient.
		int bottom = y + h - (bevel << 1);
		// The side lines sit at x and right, which are the first and last columns of the gradient
		// lines.
		g.drawLine(x, top, x, bottom);
		g.drawLine(right, top, right, bottom);

        // The next row starts below this row plus the shared gap. The same rule is used by
        // drawEntryTitle and drawEntryCard.
        return y + Layout.rowHeight + Layout.rowGap;
	}

	/**
	 * Draw the distance badge of an entry at the right side.
	 * @param g <code>Graphics</code>
	 * @param xPos <code>int</code>
	 * @param selected
	 * @param item
	 * @param y
	 * @param scrollbarShown whether the scroll bar is shown
	 * @return the width taken from the right side
	 */
	private static int drawItemBadge(Graphics g, int xPos,
			boolean selected, MapObject item, int y, boolean scrollbarShown) {
		// xPos is measured from the right edge of the screen. Every drawing below subtracts it
		// from Layout.screenWidth.
		int offset = 2;
		if (scrollbarShown) {
			// When the scroll bar is shown, the badge is moved left by the scroll bar width, minus
			// xPos, plus 2.
			offset += Layout.scrollbarWidth - xPos + 2;
		}
		// From here xPos is the distance of the badge's right edge from the screen's right edge.
		xPos += offset;
		// The badge is shown only for entries with a set message status whose type is 0, 1,
		// extended, 7, or 2 with online. Otherwise nothing is drawn and only the offset is
		// returned.
		if (item.hasPosition
				&& (item.type == 0 || item.type == 1 || item.type == 2
						&& ((Waypoint) item).online || MapObject.isExtendedType(item.type) || item.type == 7)) {
			// Unselected badges use dark grey text and the top arrow images. Selected badges use
			// white text and the bottom arrow images.
			int color = 0x333333;
			if (selected) {
				color = 0xffffff;
				// A distance of exactly 0.0 selects the overlay image, which is shifted 3 pixels up
				// and left, instead of the icon for bearing.
				if (item.distance == 0.0) {
					g.drawImage(Images.currentOverlay,
							Layout.screenWidth - 3 - xPos, y - 3, Graphics.RIGHT | Graphics.VCENTER);
				} else {
					g.drawImage(Images.getBottomArrow(item.bearing),
							Layout.screenWidth - xPos, y, Graphics.RIGHT | Graphics.VCENTER);
				}
			} else {
				// The unselected branch uses the same overlay rule and offset as the selected one.
				if (item.distance == 0.0) {
					g.drawImage(Images.currentOverlay,
							Layout.screenWidth - 3 - xPos, y - 3, Graphics.RIGHT | Graphics.VCENTER);
				} else {
					g.drawImage(Images.getTopArrow(item.bearing), Layout.screenWidth
							- xPos, y, Graphics.RIGHT | Graphics.VCENTER);
				}
			}
			// The icon space is always reserved using the overlay's width, whichever image was
			// drawn.
			xPos += Images.currentOverlay.getWidth();

			String distance;
			// Only type 0 gets an empty text here, so it shows the icon but no distance.
			if (item.hasPosition && item.type != 0) {
				distance = AppUtil.formatDistance(item.distance);
			} else {
				distance = "";
			}
			// Only the white text of a selected row gets a dark shadow one pixel up-left.
			if (color == 0xffffff) {
				drawText(g, distance, Layout.screenWidth - xPos - 1, y + 1,
						Fonts.captionFont, 0x000000, Graphics.RIGHT);
			}
			// The distance text sits 2 pixels below y, which is the vertical center of the icon.
			drawText(g, distance, Layout.screenWidth - xPos, y + 2,
					Fonts.captionFont, color, Graphics.RIGHT);
			// The returned width includes the text plus a 5-pixel gap, so callers can shorten the
			// title by this amount.
			xPos += Fonts.captionFont.stringWidth(distance) + 5;
		}
		// When no badge is drawn, the returned value is the start xPos plus the offset, so callers
		// still reserve that margin.
		return xPos;
	}

    /**
     * Draw the vertical scroll bar with handle.
     *
     * @param g <code>Graphics</code>
     * @param x horizontal position
     * @param y vertical position
     * @param h height of the bar
     * @param visibleCount number of visible items
     * @param firstVisible index of the first visible item
     * @param totalItems number of items
     */
	public static final void drawVerticalBar(Graphics g, int x, int y,
            int h, int visibleCount, int firstVisible, int totalItems) {
		// totalItems must be positive. With zero, both divisions below become NaN, which turns
		// into a 0 offset and a full-height handle. The handle offset and height are proportional:
		// for example, 10 items with 4 visible and an h of 100 give a handle of height 40, and a
		// first visible index of 3 gives handleY = y + 30.
		int handleY = y + (int) ((double) firstVisible / totalItems * h);
		// visibleCount is copied so the clamp below does not change the caller's value.
		int visibleItems = visibleCount;
		// When all items fit, the handle is clamped so it fills the whole track.
		if (totalItems < visibleItems) {
			visibleItems = totalItems;
		}
		int handleHeight = h - (int) ((double) (totalItems - visibleItems)
				/ totalItems * h);
		// draw the track
		g.setColor(0x999999);
		// x is the left edge of the track, not its center, and the track is Layout.scrollbarWidth
		// wide.
		g.fillRect(x, y, Layout.scrollbarWidth, h);
		g.setColor(0x000000);
		// The border sits one pixel outside the filled track on each side.
		g.drawRect(x - 1, y - 1, Layout.scrollbarWidth + 1, h + 1);
		// draw the handle itself
		g.setColor(0x999999);
		// The handle is inset one pixel on each side of the track, and it keeps the same grey as
		// the track so only its edges stand out.
		g.fillRect(x + 1, handleY, Layout.scrollbarWidth - 2, handleHeight);
		// light edges
		g.setColor(0xffffff);
		// Light left and top edges with dark right and bottom edges make the handle look raised.
		g.drawLine(x + 1, handleY, x + 1, handleY + handleHeight - 1);
		g.drawLine(x + 1, handleY, x + Layout.scrollbarWidth - 2, handleY);
		// shadow edges
		g.setColor(0x333333);
		g.drawLine(x + Layout.scrollbarWidth - 2, handleY,
				x + Layout.scrollbarWidth - 2, handleY + handleHeight - 1);
		g.drawLine(x + 1, handleY + handleHeight - 1,
				x + Layout.scrollbarWidth - 2, handleY + handleHeight - 1);
	}

	/**
	 * Draw interface buttons for app.
	 * 
	 * @param g <code>Graphics</code>
	 * @param text <code>String</code>
	 * @param fitToText whether the width follows the text instead of w
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of button
	 * @param h <code>int</code> height of button
	 * @param staticTab <code>boolean</code>
	 */
	public static final void drawButton(Graphics g, String text,
			boolean fitToText, int x, int y, int w, int h, boolean staticTab) {
		
		// The caller's color and font are saved here and put back at the end.
		int oldColor = g.getColor();
		Font oldFont = g.getFont();
		if (fitToText) {
			// To fit the text, the width is taken from the text plus 10 pixels of padding, and
			// the caller's w is ignored.
			w = Fonts.tabFont.stringWidth(text) + 10;
		}
		// save clip
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipwidth = g.getClipWidth();
		int clipheight = g.getClipHeight();

		// fill button
		g.setColor(0x333333);
		// Unlike the centered helpers above, x and y are the button's top-left corner. The whole
		// button is first filled dark grey.
		g.fillRoundRect(x, y, w, h, 8, 8);

		// fill half height
		g.setClip(x, y + (h >> 1), w, h);
		g.setColor(0x000000);
		// The same rounded shape is filled again under a clip that starts at half height, so only
		// the lower half turns black and its bottom corners stay rounded.
		g.fillRoundRect(x, y, w, h, 8, 8);

		// restore clip
		g.setClip(clipx, clipy, clipwidth, clipheight);

		// draw border
		g.setColor(0x000000);
		// The border is drawn after the clip is restored, so it covers the whole button and not
		// just the lower half.
		g.drawRoundRect(x, y, w, h, 8, 8);

		// draw text
		if (text != null) {
			// The text is anchored at the button center, and baselineY moves its baseline so it
			// looks vertically centered.
			g.setFont(Fonts.tabFont);
			g.setColor(0x000000);
			// The text is drawn twice: first in black one pixel up-left, then in white, which
			// creates the shadow.
			g.drawString(text, x + (w >> 1), baselineY(y + (h >> 1) - 1, Fonts.tabFont), Graphics.BASELINE | Graphics.HCENTER);
			g.setColor(0xffffff);
			g.drawString(text, x + (w >> 1) + 1, baselineY(y + (h >> 1), Fonts.tabFont), Graphics.BASELINE | Graphics.HCENTER);
		}

		// The caller's color and font are restored, because this method changes both.
		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	/**
	 * Fill an area with the three band header gradient.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of tab heading
	 * @param h <code>int</code> height of tab heading
	 */
	public static final void drawGradientHeader(Graphics g, int x, int y, int w,
			int h) {
		// Here x and y are the top-left corner. Each of the first two bands is h/4 tall, so
		// together they cover the top half, and the shade darkens from top to bottom.
		fillVerticalGradient(g, x, y, x + w, h >> 2, 0x7a7a7a, 0x666666);
		fillVerticalGradient(g, x, y + (h >> 2), x + w, h >> 2, 0x666666,
				0x333333);
		// The third band gets the leftover height, h - 2*(h/4), so rounding never leaves an
		// unpainted line. For example, an h of 30 gives bands of 7, 7 and 16.
		fillVerticalGradient(g, x, y + (h >> 2) + (h >> 2), x + w, h + y
				- (y + (h >> 2) + (h >> 2)), 0x1c1c1c, 0x000000);
	}

	/**
	 * Draw background gradient effect and color.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of background gradient
	 * @param h <code>int</code> height of background gradient
	 */
	public static final void drawGradientFrame(Graphics g, int x, int y, int w,
			int h) {
		// beveled frame
		// reflection effect on title
		fillSlantedGradient(g, x, y, x + w, h >> 2, 0x7a7a7a, 0x666666,
				h >> 3);
		// delineate reflection from other colors
		g.setColor(0x000000);
		// The top line is inset by h/8 at both ends to meet the slanted corners of the first band.
		g.drawLine(x + (h >> 3), y, x + w - (h >> 3), y);

		// The second and third bands match drawGradientHeader. Only the first band differs,
		// because its corners are slanted.
		fillVerticalGradient(g, x, y + (h >> 2), x + w, h >> 2, 0x666666,
				0x333333);
		fillVerticalGradient(g, x, y + (h >> 2) + (h >> 2), x + w, h + y
				- (y + (h >> 2) + (h >> 2)), 0x1c1c1c, 0x000000);

		// draw frame
		g.setColor(0x000000);
		
		// The side lines start one bevel below the top, where the slanted corner ends.
		g.drawLine(x, y + (h >> 3), x, y + h);
		// The right frame line is at x + w, the same x where the gradient lines end.
		g.drawLine(x + w, y + (h >> 3), x + w, y + h);
	}

	/**
	 * Fill background with a vertical gradient.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> right end of the lines
	 * @param h <code>int</code> height of gradient
	 * @param startColor <code>int</code>
	 * @param endColor <code>int</code>
	 */
	public static final void fillVerticalGradient(Graphics g, int x, int y,
			int w, int h, int startColor, int endColor) {
		// w is the right end of each line, not a width. A height of 0 draws nothing, and a
		// negative height throws when the color array is allocated.
		int[] colors = interpolateColors(startColor, endColor, h);
		// One color is used per line, so the gradient always spans exactly h lines.
		for (int i = 0; i < h; i++) {
			g.setColor(colors[i]);
			g.drawLine(x, y + i, w, y + i);
		}
	}

	/**
	 * Fill background with a gradient whose top corners are beveled.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> right end of the lines
	 * @param h <code>int</code> height of gradient
	 * @param startColor <code>int</code>
	 * @param endColor <code>int</code>
	 * @param offset <code>int</code> offset for beveled edge
	 */
	private static final void fillSlantedGradient(Graphics g, int x, int y,
			int w, int h, int startColor, int endColor, int offset) {
		// offset is a local copy, so the caller's value is unchanged. If offset is larger than h,
		// the slant does not reach zero before the last line.
		int[] colors = interpolateColors(startColor, endColor, h);
		for (int i = 0; i < h; i++) {
			g.setColor(colors[i]);
			// The first line is inset offset pixels from both ends. With a bevel of 4, the lines
			// start 4, 3, 2, 1 and then 0 pixels in.
			g.drawLine(x + offset, y + i, w - offset, y + i);
			if (offset > 0) {
				// The inset shrinks by one pixel per line until it reaches zero, giving a
				// 45-degree slant over the first offset lines.
				offset--;
			}
		}
	}
	
	/**
	 * Fill background with a gradient whose bottom corners are beveled.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param right <code>int</code> right end of the lines
	 * @param h <code>int</code> height of gradient
	 * @param startColor <code>int</code> starting color of gradient
	 * @param endColor <code>int</code> the end color of gradient
	 * @param bevel <code>int</code> size of the beveled edge
	 */
	private static final void fillBackgroundGradient(Graphics g, int x, int y,
			int right, int h, int startColor, int endColor, int bevel) {
		// w here is right, an absolute x coordinate. Lines before h - bevel are drawn at full
		// width.
		int[] colors = interpolateColors(startColor, endColor, h);
		// The inset only starts growing on the last bevel lines. It grows by one pixel per line,
		// so the bottom corners slant inward.
		int bevelStart = h - bevel;
		int inset = 0;
		for (int i = 0; i < h; i++) {
			g.setColor(colors[i]);
			g.drawLine(x + inset, y + i, right - inset, y + i);
			if (i >= bevelStart) {
				inset++;
			}
		}
	}
	
	/**
	 * Get an array of colors within a gradient of a start and end color.
	 * 
	 * @param startColor <code>int</code> first color of gradient
	 * @param endColor <code>int</code> end color of gradient
	 * @param steps <code>int</code> number of colors to place within gradient
	 * @return <code>int</code> array of gradient colors
	 */
	private static final int[] interpolateColors(int startColor, int endColor,
			int steps) {
        // A negative steps value throws NegativeArraySizeException here. A value of 0 returns an
        // empty array.
        int[] colors = new int[steps];
        // draw constant color if
        // just 1 or none.
        if (colors.length == 0) {
            return colors;
        } else if (colors.length == 1) {
            colors[0] = startColor;
            return colors;
        }

        // calculate red green and blue values
        int sA = ((startColor >>> 24) & 0xff);
        int sR = ((startColor >>> 16) & 0xff);
        int sG = ((startColor >>> 8) & 0xff);
        int sB = (startColor & 0xff);

        int eA = ((endColor >>> 24) & 0xff);
        int eR = ((endColor >>> 16) & 0xff);
        int eG = ((endColor >>> 8) & 0xff);
        int eB = (endColor & 0xff);

        // color transitions
        int aSteps = ((eA - sA) << 8) / (colors.length - 1);
        int rSteps = ((eR - sR) << 8) / (colors.length - 1);
        int gSteps = ((eG - sG) << 8) / (colors.length - 1);
        int bSteps = ((eB - sB) << 8) / (colors.length - 1);

        // get start values
        int pA = sA << 8;
        int pR = sR << 8;
        int pG = sG << 8;
        int pB = sB << 8;

        // set start color
        colors[0] = startColor;

        // create color intermediates.
        for (int j = 1; j < colors.length; j++) {
            // All four channels advance together, so entry j holds the start value plus j steps.
            pA += aSteps;
            pR += rSteps;
            pG += gSteps;
            pB += bSteps;
            // Each channel is kept as a fixed-point value with 8 fraction bits, so the shifts
            // bring it back into place. Red is shifted left by 8 and masked to bits 16 to 23,
            // green is masked to bits 8 to 15, and blue is shifted right by 8 to drop its
            // fraction. The step values are truncated, so the last color can fall short of
            // endColor by a few units per channel.
            colors[j] = (pA << 16) & 0xFF000000 | (pR << 8) & 0x00FF0000
                    | (pG << 0) & 0x0000FF00 | (pB >>> 8);
        }

        // The array length always equals steps, so callers can index it with their line counter.
        return colors;
    }

	/**
	 * Draw the status line for app at the very top.
	 * 
	 * @param g <code>Graphics</code>
	 * @param canvas <code>MainCanvas</code>
	 */
	public static final void drawStatusBar(Graphics g, MainCanvas canvas) {
		// The header gradient is painted first, and every text and icon below is drawn over it.
		drawGradientHeader(g, 0, 0, Layout.screenWidth, Layout.headerHeight);
		// y is the vertical middle of the header. All icons use VCENTER, so they are centered on
		// it.
		int centerX = Layout.centerX, y = Layout.headerHeight >> 1;
		// The clock uses the device's default time zone.
		String timeString = AppUtil.formatTime(Calendar
				.getInstance(TimeZone.getDefault()), ':');
		// Drawing failures of the time text are swallowed, so the icons below are still drawn.
		try {
			// The time is drawn in black one pixel up and left, then in white on top, which gives
			// it a shadow.
			drawText(g, timeString, centerX - 1, y - 1, Fonts.labelFont,
					0x000000, Graphics.HCENTER);
            drawText(g, timeString, centerX, y, Fonts.labelFont, 0xffffff,
                    Graphics.HCENTER);
        } catch (Exception e) {}

		// For a 240-pixel screen, slotWidth is 40 and timePosWidth is (240 - 40) / 4 = 50. It is
		// doubled to 100 further down.
		int slotWidth = Layout.screenWidth / 6;
		// This is a quarter of the screen left after one sixth is taken. It is doubled below, so
		// the outer icons sit twice as far from the center as the inner ones.
		int timePosWidth = (Layout.screenWidth - slotWidth) >> 2;
        // A null set and an empty set are both treated as no unread messages.
        boolean unreadMessages = false;
		// check if there's an unopened message
		if (AppStore.unreadChatIds != null
				&& AppStore.unreadChatIds.size() > 0) {
			unreadMessages = true;
		}
		// timeDiff is half the width of the text after the first ':', used to push the side icons
		// out from the time. If the string has no ':', indexOf gives -1 and the whole string is
		// measured.
		int timeDiff = Fonts.labelFont.stringWidth(timeString.substring(timeString
				.indexOf(':') + 1, timeString.length())) >> 1;
		// The message icon is anchored by its right edge at centerX + timePosWidth + timeDiff.
		if (unreadMessages) {
			g.drawImage(Images.messageIcon, centerX + timePosWidth
					+ timeDiff, y, Graphics.RIGHT | Graphics.VCENTER);
		} else {
			g.drawImage(Images.noUnreadMessagesBarIcon, centerX
					+ timePosWidth + timeDiff, y, Graphics.RIGHT
					| Graphics.VCENTER);
		}
		// Account levels other than 0, 1 and 2 draw no status icon.
		switch (AppStore.account.onlineStatus) {
		case 0:
			g.drawImage(Images.undercoverUserIcon, centerX - timePosWidth - timeDiff,
					y, Graphics.LEFT | Graphics.VCENTER);
			break;
		case 1:
			g.drawImage(Images.onlineIcon, centerX - timePosWidth - timeDiff,
					y, Graphics.LEFT | Graphics.VCENTER);
			break;
		case 2:
			g.drawImage(Images.userOnlineIcon, centerX - timePosWidth - timeDiff,
					y, Graphics.LEFT | Graphics.VCENTER);
			break;
		}

		// The outer icons use the doubled offset and, unlike the inner ones, no timeDiff.
		timePosWidth += timePosWidth;

		// When the cache is disabled, the good-signal icon is drawn with the blocked overlay on
		// top, so it reads as crossed out.
		if (!AppStore.gpsEnabled) {
			g.drawImage(Images.gpsGoodIcon, centerX + timePosWidth, y,
					Graphics.RIGHT | Graphics.VCENTER);
			g.drawImage(Images.blockedSelectedOverlay, centerX + timePosWidth,
					y, Graphics.RIGHT | Graphics.VCENTER);
		} else if (AppStore.locationApiPresent) {
			// A good signal needs both at least 3 satellites and a GPS fix.
			if (AppStore.satelliteCount >= 3
					&& AppStore.gpsFix) {
				// Fewer than 3 satellites, or no fix, show the no-signal icon even when the
				// location API is present.
				g.drawImage(Images.gpsGoodIcon, centerX + timePosWidth,
						y, Graphics.RIGHT | Graphics.VCENTER);
			} else {
				g.drawImage(Images.gpsNoSignalIcon, centerX
						+ timePosWidth, y, Graphics.RIGHT
						| Graphics.VCENTER);
			}
		}
		// The pin at the left is drawn in every state. The GPS icon at the right is skipped when
		// GPS is enabled but no location API is present.
		g.drawImage(Images.locationPins[0], centerX - timePosWidth, y,
				Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Draws a rounded square of Layout.iconSize centered on x and y, holding a triangle that
     * points toward type. A selected button swaps black and white.
     */
    private static void drawArrowButton(Graphics g, int x, int y,
            boolean selected, int type) {
        // arrowHalf is a quarter of the icon, so the triangle spans half of it. A 16-pixel icon
        // gives a triangle 8 pixels wide and 8 tall.
        int halfSize = Layout.iconSize >> 1;
        int arrowHalf = halfSize >> 1;
        if (selected) { // selected
            g.setColor(0x000000);
            g.fillRoundRect(x - halfSize, y - halfSize,
                    Layout.iconSize, Layout.iconSize, halfSize, halfSize);
            g.setColor(0xffffff);            
            g.drawRoundRect(x - halfSize, y - halfSize, Layout.iconSize, Layout.iconSize,
                    halfSize, halfSize);
        } else { // not selected
            g.setColor(0xffffff);
            g.fillRoundRect(x - halfSize, y - halfSize,
                    Layout.iconSize, Layout.iconSize, halfSize, halfSize);
            g.setColor(0x000000);            
            g.drawRoundRect(x - halfSize, y - halfSize, Layout.iconSize, Layout.iconSize,
                    halfSize, halfSize);
        }
        // The triangle is filled with the color left by the outline, so it is white on a selected
        // button and black otherwise.
        switch (type) {
        case Graphics.LEFT:
            g.fillTriangle(x - arrowHalf, y, x + arrowHalf, y - arrowHalf, x + arrowHalf, y + arrowHalf);
            break;
        case Graphics.RIGHT:
            g.fillTriangle(x - arrowHalf, y - arrowHalf, x - arrowHalf, y + arrowHalf, x + arrowHalf, y);
            break;
        default:
            // Only LEFT and RIGHT are accepted, and any other type throws.
            throw new IllegalArgumentException();
        }
    }
	
	/**
	 * Draw the status message (AppStore.statusMessage) in a box at the right, across the
	 * header's lower edge.
	 * 
	 * @param g <code>Graphics</code>
	 */
	public static final void drawNotice(Graphics g) {
		// Nothing is drawn for an empty message. A null statusMessage is treated as non-empty and
		// would fail at stringWidth.
		if (!"".equals(AppStore.statusMessage)) {
			// The font is set first because stringWidth and drawString below both rely on
			// plainFont.
			g.setFont(Fonts.plainFont);
			// The box is 10 pixels wider than the text and 4 pixels taller than the font.
			int width = Fonts.plainFont.stringWidth(AppStore.statusMessage) + 10;
			int height = Fonts.plainFont.getHeight() + 4;
			// Half of the box lies above Layout.headerHeight, so the box straddles the header's
			// lower edge.
			int y = Layout.headerHeight - (height >> 1);
			// The clip is one pixel larger than the box so the right and bottom border lines,
			// which drawRect puts at width and height, stay visible.
			g.setClip(Layout.screenWidth - width, y, width + 1, height + 1);
			g.setColor(0x999999);
			g.fillRect(Layout.screenWidth - width, y, width, height);
			g.setColor(0x333333);
			g.drawRect(Layout.screenWidth - width, y, width, height);
			// The text is anchored by its top, one pixel below the top of the box, and centered on
			// the box.
			g.drawString(AppStore.statusMessage, Layout.screenWidth - (width >> 1), y
					+ 1, Graphics.TOP | Graphics.HCENTER);
			// The clip is reset to the full screen, not to the caller's earlier clip.
			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		}
	}

	/**
	 * Draw icon for user's, fav's and contact's status.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position for status icon
	 * @param y <code>int</code> vertical position for status icon
	 * @param profile <code>Profile</code>
	 */
	public static void drawUnitStatusIcons(Graphics g, int x, int y,
			Waypoint profile) {
		// status
		if (profile.type == 9) {
			// Type 9 always shows the online icon with both the friend and add overlays, whatever
			// its online flag says.
			g.drawImage(Images.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(Images.friendOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(Images.addOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (profile.type == 0) { // User's status
			switch (AppStore.account.onlineStatus) {
			case 0:
				g.drawImage(Images.undercoverUserIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				g.drawImage(Images.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				g.drawImage(Images.userOnlineIcon, x, y,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		} else {
			// Entries other than types 0 and 9 show online or offline from their own online flag.
			if (profile.online) {
				g.drawImage(Images.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(Images.offlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// The overlays for relation 1 and 2 are drawn on top of any status icon, including the
		// item 9 combination above.
		if (profile.relation == 1) {
			g.drawImage(Images.friendOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (profile.relation == 2) {
			g.drawImage(Images.blockedSelectedOverlay, x, y,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Determine which entries to pull matching icons from and draw them.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position of icon
	 * @param y <code>int</code> vertical position of icon
     * @param item The <code>MapObject</code> object
	 * @param colorId <code>int</code> index of the linked entry to show, or -1
	 */
	private static void drawItemImage(Graphics g, int x, int y,
			MapObject item, int colorId) {
		// A valid color index shows the linked entry's image instead of this one's. If the lookup
		// finds nothing, the item itself is kept.
		if (MapObject.isExtendedType(item.type)
                && colorId >= 0
                && colorId < ((ItemData) item).feedIds.length) {
			// show the linked entry for the given index
			MapObject profile = AppStore.findFeedById(((ItemData) item).feedIds[colorId]);
			// When the linked entry is not found, the original item is drawn.
			if (profile != null) {
				item = profile;
			}
		} else if (!item.hasAvatar
				&& item.icon == null
				&& MapObject.isExtendedType(item.type)
				&& ((ItemData) item).feedIds.length > 0) {
			// borrow the image of the first linked entry
            MapObject picturePart = AppStore.findFeedById(((ItemData) item).feedIds[0]);
            if (picturePart != null) {
                if (picturePart.icon != null) {
                    // Storing the borrowed image on the item means later frames skip this lookup,
                    // because icon is no longer null.
                    item.icon = picturePart.icon;
                } else {
                    item = picturePart;
                }
            }
        }
		// An item with its own icon shows only that icon, with no loading marker.
		if (item.icon != null) {
			g.drawImage(item.icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// The default avatar stands in until icon is set. A loading marker is added only while a
		// real image is expected.
		g.drawImage(Images.defaultAvatar, x, y,
					Graphics.HCENTER | Graphics.VCENTER);
		// image is still loading
		if (item.hasAvatar && item.pending) {
			// The refresh marker's position is worked out from the size of amountPublicItemsIcon,
			// not refreshIcon.
			g.drawImage(Images.refreshIcon,
                x - (MapObject.iconWidth >> 1)
                        + (Images.amountPublicItemsIcon.getWidth() >> 1),
                y - (MapObject.iconHeight >> 1)
                        + (Images.amountPublicItemsIcon.getHeight() >> 1),
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
    /**
     * Shows the item's own icon, or the default avatar with a loading marker. Unlike
     * drawItemImage, it never looks up linked entries.
     */
    public static final void drawItemPreview(Graphics g, int x, int y,
            MapObject item) {
        if (item.icon != null) {
            g.drawImage(item.icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        g.drawImage(Images.defaultAvatar, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
        // image is still loading
        if (item.hasAvatar && item.pending) {
            g.drawImage(Images.refreshIcon,
                    x - (MapObject.iconWidth >> 1)
                            + (Images.amountPublicItemsIcon.getWidth() >> 1),
                    y - (MapObject.iconHeight >> 1)
                            + (Images.amountPublicItemsIcon.getHeight() >> 1),
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * Draws the detail view of one entry and returns the y below its action row. rowState -2 or -1
     * highlights a line, and colorMatch picks a linked entry's image.
     */
    public static int drawListEntry(Graphics g, MapObject item, int rowState,
            boolean showOpenLink, int colorMatch) {
        // The left column is centered on the icon half-height past the margin, and the texts start
        // one more half icon plus 5 pixels to the right.
        int backgroundStart = Layout.sideMargin + 5 + (MapObject.iconHeight >> 1);
        // The start y comes only from Layout: two header heights, the top gap, the sub-header and
        // 5 pixels. It does not depend on any argument.
        int entryY = Layout.headerHeight + Layout.topGap
                + Layout.headerHeight + Layout.subHeaderHeight + 5;
        // draw color match
        drawItemImage(g, backgroundStart, entryY + (MapObject.iconHeight >> 1),
                item, colorMatch);
        // The casts below depend on type: basic types must be Waypoint, extended types ItemData,
        // and type 6 GeoItem. Otherwise a ClassCastException is thrown.
        if (MapObject.isBasicType(item.type)) { // is a basic item
            Waypoint profile = (Waypoint) item;
            // draw unit's type icons
            drawEntryTypeIcon(g, Layout.screenWidth - Layout.sideMargin - 5
                            - Layout.iconSize - 11, entryY + (Layout.iconSize >> 1),
                    profile);
            // draw unit's status icons
            drawUnitStatusIcons(g, Layout.screenWidth - Layout.sideMargin - 5 -
                            (Layout.iconSize >> 1), entryY + (Layout.iconSize >> 1),
                    profile);
            if (item.type == 0) { // you
                // The badges for the own entry are laid out right to left, each one icon plus 3
                // pixels further left, only for flags that are set.
                int xPosition = Layout.screenWidth - Layout.sideMargin - 2
                        + (Layout.iconSize >> 1);

                if (AppStore.account.twitterLinked) {
                    xPosition -= Layout.iconSize + 3;
                    // The linked-account badges sit one text line below the status icons. An unset
                    // flag leaves no gap in the row.
                    g.drawImage(Images.twitterIcon,
                            xPosition, entryY + (Layout.iconSize >> 1) + Layout.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (AppStore.account.hyvesLinked) {
                    xPosition -= Layout.iconSize + 3;
                    g.drawImage(Images.hyvesIcon,
                            xPosition, entryY + (Layout.iconSize >> 1) + Layout.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (AppStore.account.facebookLinked) {
                    xPosition -= Layout.iconSize + 3;
                    g.drawImage(Images.mapTab, xPosition,
                            entryY + (Layout.iconSize >> 1) + Layout.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            // The text column starts 5 pixels plus half an icon right of the icon center. Every
            // type below uses the same column.
            int xPosition = backgroundStart + (5 + (MapObject.iconHeight >> 1));
            int yPosition = entryY + Layout.textTopPad;
            // last seen info
            drawText(g, Resources.lastSeenLabel + AppUtil
                            .formatAge(profile.birthDate), xPosition, yPosition,
                    Fonts.captionFont, 0x333333, Graphics.LEFT);
            yPosition += Layout.lineHeight;
            // country info
            String comment;
            // A null or empty country is shown as a question mark.
            if (profile.country != null && profile.country.length() != 0) {
                comment = Resources.countryLabel + ": " + profile.country;
            } else {
                comment = Resources.countryLabel + ": ?";
            }
            drawText(g, comment, xPosition, yPosition, Fonts.captionFont, 0x333333,
                    Graphics.LEFT);
            // entryY is moved to the third text line. Every type block leaves it on that line, so
            // the rating line follows at the same place.
            entryY = yPosition + Layout.lineHeight;
            // sort order
            String sortOrder = AppUtil.truncateText(Resources.privacyPrefix +
                    Resources.privacyChoices[profile.sortOrder], Layout.screenWidth
                    - Layout.sideMargin - xPosition, Fonts.captionFont, 3);
            // sortOrder indexes privacyChoices directly, so it must lie within that array's
            // bounds.
            drawText(g, sortOrder, xPosition, entryY, Fonts.captionFont,
                    0x333333, Graphics.LEFT);
        } else if (MapObject.isExtendedType(item.type)) {
            // category indexes both categoryChoices and locationPins, so it must be valid for both
            // arrays.
            ItemData inputItem = (ItemData) item;
            int xPosition = backgroundStart + (5 + (MapObject.iconHeight >> 1));
            int yPosition = entryY + Layout.textTopPad;
            // adjustWidth is the room from the text column to the right margin.
            int adjustWidth = Layout.screenWidth - Layout.sideMargin - xPosition;
            // The type line leaves room for the pin icon and a 3-pixel gap in front of the text.
            String typeText = AppUtil.truncateText(Resources.typeLabel
                    + ": " + Resources.categoryChoices[inputItem.category],
                    adjustWidth - Layout.iconSize - 3, Fonts.captionFont, 3);
            // draw type icon of each item
            g.drawImage(Images.locationPins[inputItem.category],
                            xPosition, yPosition, Graphics.LEFT | Graphics.VCENTER);
            drawText(g, typeText, xPosition + Layout.iconSize + 3,
                    yPosition, Fonts.captionFont, 0x333333, Graphics.LEFT);
            yPosition += Layout.lineHeight;
            // get unit's street
            String itemText;
            // A missing street shows the street label with the empty-value text.
            if (inputItem.street != null
                    && inputItem.street.length() > 0) {
                itemText = inputItem.street;
            } else {
                itemText = Resources.streetLabel + ": " + Resources.emptyValue;
            }
            // print unit's street
            itemText = AppUtil.truncateText(itemText, adjustWidth,
                    Fonts.captionFont, 3);
            drawText(g, itemText, xPosition, yPosition, Fonts.captionFont,
                    0x333333, Graphics.LEFT);
            entryY = yPosition + Layout.lineHeight;
            // display unit's postcode and city
            StringBuffer textItem = new StringBuffer();
            // Postcode and city are each skipped when null or empty.
            if (inputItem.postcode != null
                    && inputItem.postcode.length() > 0) {
                textItem.append(inputItem.postcode);
            }
            if (inputItem.city != null
                    && inputItem.city.length() > 0) {
                // The comma goes in only when a postcode came first. A city with no postcode is
                // shown alone.
                if (textItem.length() > 0) {
                    textItem.append(", ");
                }
                textItem.append(inputItem.city);
            }
            if (textItem.length() > 0) {
                itemText = textItem.toString();
            } else {
                itemText = Resources.cityLabel + ": " +
                        Resources.emptyValue;
            }
            // print unit's caption and hint
            itemText = AppUtil.truncateText(itemText, adjustWidth,
                    Fonts.captionFont, 3);
            drawText(g, itemText, xPosition, entryY, Fonts.captionFont,
                    0x333333, Graphics.LEFT);
        } else if (item.type == 7) {
            int xPosition = backgroundStart + (5 + (MapObject.iconHeight >> 1));
            int yPosition = entryY + Layout.textTopPad;
            // type of item
            drawText(g, Resources.typeLabel, xPosition, yPosition,
                    Fonts.captionFont, 0x333333, Graphics.LEFT);
            yPosition += Layout.lineHeight;
            g.drawImage(Images.mapMenuIcon, xPosition, yPosition,
                    Graphics.LEFT | Graphics.VCENTER);
            xPosition += Layout.iconSize + 3;
            drawText(g, Resources.feedLabel, xPosition, yPosition,
                    Fonts.captionFont, 0x333333, Graphics.LEFT);
            entryY = yPosition + Layout.lineHeight;
        } else if (item.type == 6) {
            GeoItem geoItem = (GeoItem) item;
            int xPosition = backgroundStart + (5 + (MapObject.iconHeight >> 1));
            int yPosition = entryY + Layout.textTopPad;
            int adjustWidth = Layout.screenWidth - Layout.sideMargin - xPosition;
            String typeText = AppUtil.truncateText(Resources.typeLabel +
                    ": " + Resources.categoryChoices[geoItem.category],
                    adjustWidth - Layout.iconSize - 3, Fonts.captionFont, 3);
            g.drawImage(Images.locationPins[geoItem.category],
                        xPosition, yPosition, Graphics.LEFT | Graphics.VCENTER);
            drawText(g, typeText, xPosition + Layout.iconSize + 3,
                    yPosition, Fonts.captionFont, 0x333333, Graphics.LEFT);
            yPosition += Layout.lineHeight;
            // unit's title
            drawText(g, geoItem.timeText, xPosition, yPosition, Fonts.captionFont,
                    0x333333, Graphics.LEFT);
            entryY = yPosition + Layout.lineHeight;
            // unit's note
            if (geoItem.note != null && geoItem.note.length() != 0) {
                drawText(g, AppUtil.truncateText(Resources.notePrefix
                        + geoItem.note, adjustWidth, Fonts.captionFont, 3),
                        xPosition, entryY, Fonts.captionFont, 0x333333,
                        Graphics.LEFT);
            }
        }
        // xPosition is reused as the center of the left column: the side margin plus half the star
        // width.
        int xPosition = Layout.sideMargin + (Images.ratingYellowIcon.getWidth() >> 1);
        // Only basic, extended and type 6 entries get a rating line. Type 7 and other types go
        // straight to the action row.
        if (MapObject.isBasicType(item.type)
                || MapObject.isExtendedType(item.type)
                || item.type == 6) {
			// rowState -2 highlights the line behind the rating bar and -1 highlights the line
			// behind the open or close action below. Other values draw no highlight.
			if (rowState == -2) { // selected
				g.setColor(0xeeeeee);
				// The highlight spans the width between the side margins plus 2 pixels on each
				// side, and is one line plus 2 pixels tall.
				g.fillRect(
						Layout.sideMargin - 2,
						entryY + Layout.textTopPad + 1,
						Layout.screenWidth - (Layout.sideMargin << 1) + 4,
						Layout.lineHeight + 2);
			}
			g.setColor(0x333333);
            // draw star rating bar
            entryY += Layout.lineHeight + 1;
			// The count is shown after the stars, and the bar is not centered, so the first star
			// is centered at xPosition + 2.
			drawRatingStars(g, xPosition + 2, entryY, item.rating, item.ratingCount, true,
					false);
			// One extra pixel is added below the stars before the action row.
			entryY++;
        }
        if (rowState == -1) { // selected
            g.setColor(0xeeeeee);
            g.fillRect(Layout.sideMargin - 2, entryY + Layout.textTopPad + 1,
                    Layout.screenWidth - (Layout.sideMargin << 1) + 4,
                    Layout.lineHeight + 2);
        }
        g.setColor(0x333333);
        // The action row sits one line plus one pixel below entryY, whether or not a rating line
        // was drawn.
        int ySpace = entryY + (Layout.lineHeight + 1);

        // showOpenLink picks the open action. Otherwise the show-on-map action is drawn.
        if (showOpenLink) {
			g.drawImage(Images.webIcon, xPosition, ySpace, Graphics.HCENTER
					| Graphics.VCENTER);
            drawText(g, Resources.openLabel, xPosition + (Layout.iconSize >> 1)
                            + 3, ySpace, Fonts.captionFont, 0x333333, Graphics.LEFT);
        } else {
            g.drawImage(Images.mapMenuIcon, xPosition, ySpace,
                    Graphics.HCENTER | Graphics.VCENTER);
			drawText(g, Resources.showOnMapLabel, xPosition + (Layout.iconSize >> 1)
					+ 3, ySpace, Fonts.captionFont, 0x333333, Graphics.LEFT);
        }
        ySpace += Layout.textTopPad + 1;
        // The returned position is below the action row plus the top text padding.
        return ySpace;
	}

	/**
	 * Draw the tiled pattern along the right and bottom edges of an area.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param w <code>int</code> width of pattern
	 * @param h <code>int</code> height of pattern
	 */
	public static final void drawTiledPattern(Graphics g, int x, int y, int w, int h) {
		// The clip is the area moved 3 pixels right and 4 down, so the tiles at x + w and y + h
		// show only as a 3-pixel strip on the right and a 4-pixel strip below.
		g.setClip(x + 3, y + 4, w, h);
		// The tile counts are measured from the screen origin, not from x and y, so more tiles
		// than needed may be drawn. The clip cuts off the excess.
		int horizontalPatterns = (x + w + 3) / Layout.tileSize;
		int verticalPatterns = (y + h + 4) / Layout.tileSize;
			
		// vertical run of tiles
		for (int i = 0; i < verticalPatterns; i++) {
			// The right-hand tiles start 4 pixels below y, matching the clip's top edge.
			g.drawImage(Images.tabBackground, x + w, y + 4 + i * Layout.tileSize,
					Graphics.TOP | Graphics.LEFT);
		}
		// horizontal run of tiles
		for (int i = 0; i < horizontalPatterns; i++) {
			g.drawImage(Images.tabBackground, x + 4 + i * Layout.tileSize, y + h,
					Graphics.TOP | Graphics.LEFT);
		}
		// The clip is left at the area itself, not restored to what the caller had.
		g.setClip(x, y, w, h);
	}

	/**
	 * Draw the type icon of a profile.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code>
	 * @param y <code>int</code>
	 * @param profile <code>Profile</code>
	 */
	private static void drawEntryTypeIcon(Graphics g, int x, int y,
			Waypoint profile) {
		// Index values 1 and 2 each have their own image. Every other index, including 0 and
		// negative values, shares one image.
		if (profile.index == 1) {
			g.drawImage(Images.getSmiley(27), x, y,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (profile.index == 2) {
			g.drawImage(Images.getSmiley(26), x, y,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawImage(Images.getSmiley(45), x, y,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Figure out number of stars to add and draw a star rating bar.
	 * 
	 * @param g <code>Graphics</code>
	 * @param x <code>int</code> horizontal position
	 * @param y <code>int</code> vertical position
	 * @param level <code>int</code> number of stars to add
	 * @param count <code>int</code> number shown behind the stars
	 * @param drawUp whether the count is drawn behind the stars
	 * @param isCentered <code>boolean</code> true/false
	 * @return the horizontal position of the first star
	 */
	public static final int drawRatingStars(Graphics g, int x, int y, int level,
			int count, boolean drawUp, boolean isCentered) {
		// All spacing uses the yellow icon's width, so grey stars are expected to be the same
		// size.
		int width = Images.ratingYellowIcon.getWidth();

		if (isCentered) { // center bar of stars around x
            if (drawUp) { // bar has the count too
                String countText = "(" + Resources.timesLabel + " " + count + "x)";
                // The bar is made of 5 stars, each advanced by 1.25 star widths, plus the count
                // text, and half of that total is subtracted to center it. The text measured here
                // uses a different order than the one drawn below, so its width can differ
                // slightly.
                x -= (5 * (width * 5 >> 2) + g.getFont().stringWidth(countText)) >> 1;
            } else {
                // Without the count, this moves left by 4 steps of 0.625 star widths, which is
                // half of the four gaps between five stars.
                x -= 4 * (width * 5 >> 3);
            }
        }
        
        int startX = x;

		// print rating bar of stars
		for (int i = 1; i <= 5; i++) {
			// A level of 0 or less draws five grey stars, and a level of 5 or more draws five
			// yellow stars.
			if (level >= i) {
				g.drawImage(Images.ratingYellowIcon, x, y,
						Graphics.HCENTER | Graphics.VCENTER);
			} else { // the leftover stars go gray
				g.drawImage(Images.ratingGreyIcon, x, y,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			// Stars are spaced 1.25 icon widths apart. For example, a 16-pixel star gives an
			// advance of 20 pixels.
			x += width * 5 >> 2;
		}

		// The count uses the current font of g, so the caller must set that font beforehand.
		if (drawUp) { // bar has the count too
			// The count text is pulled back under the last star's right half, because x now sits
			// one full step past that star.
			x -= width / 3;
			// The text is cut to the room left before the screen's right edge, then drawn 3 pixels
			// left of x with its baseline 4 pixels below the star centers.
			String itemText = "(" + count + "x " + Resources.timesLabel + ")";
			g.drawString(AppUtil.truncateText(itemText,
                    Layout.screenWidth - x, g.getFont(), 3), x - 3, y + 4,
                    Graphics.BASELINE | Graphics.LEFT);
		}
        // The returned value is the center of the first star after any centering shift, not the
        // original x.
        return startX;
	}

	/**
	 * Puts every box back at its initial step, so the staggered start of one step per box is
	 * restored.
	 */
	public static final void resetJitter() {
		jitterState[0] = JITTER_BASE[0];
		jitterState[1] = JITTER_BASE[1];
		jitterState[2] = JITTER_BASE[2];
		jitterState[3] = JITTER_BASE[3];
	}

	/**
	 * Draw the animated boxes of the busy indicator.
	 * 
	 * @param g <code>Graphics</code>
	 * @param canvas <code>MainCanvas</code>
	 * @param yPos <code>int</code> vertical position of the boxes
	 */
	public static final void drawJitterBars(Graphics g, MainCanvas canvas,
			int yPos) {
		if (!canvas.timedWait) {
			// The busy indicator is drawn only on frames where preloading can also make progress,
			// so preloading continues while the indicator runs.
			canvas.setFrameDelay(100);
		}
		// The boxes are drawn from the last to the first, so box 0 is painted on top where
		// neighbours overlap. Every box is advanced by one step on each call.
		for (int i = 3; i >= 0; i--) {
			g.setColor(palette[jitterState[i]]);
			// The box shrinks by two pixels per step and is inset by one step on each side, so it
			// stays centered on the same point. At state 10 the size is 20 - 20 = 0, and at state
			// 0 it is a full 20 by 20 box.
			g.fillRect(jitterOffsets[i] + Layout.centerX + jitterState[i],
					yPos - 13 + jitterState[i], 20 - jitterState[i]
							- jitterState[i], 20 - jitterState[i]
							- jitterState[i]);
			g.setColor(0x000000);
			// With offsets -55, -27, 1 and 29 and full 20-pixel boxes, the boxes start 28 pixels
			// apart, which leaves an 8-pixel gap. Each full box spans yPos - 13 to yPos + 7.
			g.drawRect(jitterOffsets[i] + Layout.centerX + jitterState[i],
					yPos - 13 + jitterState[i], 20 - jitterState[i]
							- jitterState[i], 20 - jitterState[i]
							- jitterState[i]);
			// Each box advances one step per frame and wraps back to 0 after jitterPeriod - 1, so
			// the states stay in 0..10. That range lets them index palette, which has 13 entries.
			jitterState[i] = (jitterState[i] + 1) % jitterPeriod;
		}
	}

	/**
	 * Draws five bars, each one starSize taller than the last, and fills the first level bars.
	 */
	public static void drawStrengthMeter(Graphics g, int level, int levels) {
		// The first bar starts 15 percent of the width in. A 240-pixel screen gives 24 * 1.5 = 36.
		int x = (int) ((Layout.screenWidth / 10) * 1.5);
		int w = Layout.starSize;
		int y = Layout.starY;
		g.setColor(0x000000);
		for (int n = 1; n <= 5; n++) {
			if (level >= n) {
				// A filled bar is dark grey with a black outline on top. The color goes back to
				// black so empty bars get only the outline.
				g.setColor(0x333333);
				g.fillRoundRect(x, y, (Layout.screenWidth / 10), w, 0, 0);
				g.setColor(0x000000);
			}
			g.drawRoundRect(x, y, (Layout.screenWidth / 10), w, 0, 0);
			// Each bar is a tenth of the screen wide, and the bars are a twentieth apart: 24 and
			// 12 pixels on a 240-pixel screen.
			x += (Layout.screenWidth / 10) + (Layout.screenWidth / 20);
			// Height grows by starSize while y moves up by the same amount, so all bars share the
			// bottom edge at starY + starSize.
			w += Layout.starSize;
			y -= Layout.starSize;
		}
	}

	/**
	 * Fill the whole screen with the tiled background.
	 * 
	 * @param g <code>Graphics</code>
	 */
	public static void fillTiledBackground(Graphics g) {
		// The clip is set to the full screen first, so the whole screen is repainted whatever clip
		// was set before.
		g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		// The loops run one tile past each edge, and tiles are anchored by their bottom-right
		// corner, so column 0 draws fully off-screen. Later columns still cover the whole screen
		// including any partial last tile.
		for (int x = ((Layout.screenWidth / Layout.tileSize)) + 1; x >= 0; x--) {
			for (int y = ((Layout.screenHeight / Layout.tileSize)) + 1; y >= 0; y--) {
				g.drawImage(Images.tabBackground, x * Layout.tileSize, y
						* Layout.tileSize, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

    /**
     * Draw text in paragraphs.
     *
     * @param g <code>Graphics</code>
     * @param paragraph <code>Vector</code>
     * @param x <code>int</code>
     * @param y <code>int</code>
     * @param f <code>Font</code>
     * @param color <code>int</code>
     */
    public static final void drawTextLines(Graphics g, Vector paragraph,
            int x, int y, Font f, int color) {
        // The color and font are set once for all lines. drawRichRow keeps the font, and each link
        // box restores the color.
        g.setColor(color);
        g.setFont(f);
        int lines = paragraph.size();
        // Lines are spaced 2 pixels more than the font height.
        int spacing = f.getHeight() + 2;
        // Each element of paragraph must be a Vector of row items, or the cast throws. y + i *
        // spacing is a line's center, which drawRichRow turns into a baseline.
        for (int i = 0; i < lines; i++) {
            drawRichRow(g, (Vector) paragraph.elementAt(i), x,
                    y + i * spacing, f);
        }
    }

	/**
	 * Draw text in a line.
	 * 
	 * @param g <code>Graphics</code>
	 * @param row <code>Vector</code>
	 * @param x <code>int</code>
	 * @param y <code>int</code>
	 * @param f <code>Font</code>
	 * @param color <code>int</code>
	 */
	public static final void drawTextBlock(Graphics g, Vector row, int x,
			int y, Font f, int color) {
		// row holds Strings, Images and Link markers, drawn left to right from x.
		g.setColor(color);
		g.setFont(f);
		drawRichRow(g, row, x, y, f);
	}

	/**
	 * Draw rows of text, images and link boxes, each row centered.
	 * 
	 * @param g <code>Graphics</code>
	 * @param paragraph <code>Vector</code>
	 * @param x <code>int</code>
	 * @param y <code>int</code>
	 * @param centerX <code>int</code>
	 * @param f <code>Font</code>
	 * @param color <code>int</code>
	 */
	public static final void drawRichLines(Graphics g, Vector paragraph,
			int x, int y, int centerX, Font f, int color) {
		// The color set here is the text color for every row. Link boxes change it and then
		// restore it.
		g.setColor(color);
		g.setFont(f);
		int lines = paragraph.size();
		int spacing = f.getHeight() + 2;
        int separatorGap = 5;
		for (int i = 0; i < lines; i++) {
			Vector row = (Vector) paragraph.elementAt(i);
			int yPos = y + i * spacing;

			int cursorPosition = baselineY(yPos, f);
			g.setFont(f);
			int itemCount = row.size();
			// The total starts at the separator gap, which shifts every centered row left by half
			// of that gap.
			int totalW = separatorGap;
			// Elements other than String, Image and Link add no width here, and drawRichRow skips
			// them too.
			for (int j = 0; j < itemCount; j++) {
				Object element = row.elementAt(j);
				if (element instanceof String) {
					totalW += f.stringWidth((String) element);
				} else if (element instanceof Image) {
					totalW += Layout.iconSize;
				} else if (element instanceof Link) {
					// A link marker replaces the running total instead of adding to it, so only
					// the link width and anything after it count toward centering.
					totalW = f.stringWidth(Resources.linkText);
				}
			}
			// The shift binds looser than the subtraction, so this computes (centerX - totalW) /
			// 2. It is not centerX minus half of totalW.
			drawRichRow(g, row, centerX - totalW >> 1, cursorPosition, f);
		}
	}

	/**
	 * Draw one row of text, images and link boxes.
	 * 
	 * @param g <code>Graphics</code>
	 * @param row <code>Vector</code>
	 * @param x <code>int</code>
	 * @param y <code>int</code>
	 * @param f <code>Font</code>
	 */
	private static final void drawRichRow(Graphics g, Vector row, int x,
			int y, Font f) {
		// cursor is the x of the next element, advanced by the width of each element drawn.
		int cursor = x, baseLine = baselineY(y, f);
		g.setFont(f);
		int itemCount = row.size();
		for (int i = 0; i < itemCount; i++) {
			Object element = row.elementAt(i);
			if (element instanceof String) {
				// element is string
				g.drawString((String) element, cursor, baseLine,
						Graphics.BASELINE | Graphics.LEFT);
				cursor += f.stringWidth((String) element);
			} else if (element instanceof Image) { // img
				// Images are centered on the raw y, while text uses the adjusted baseline, and
				// each image takes Layout.iconSize pixels of width.
				g.drawImage((Image) element, cursor, y, Graphics.LEFT
						| Graphics.VCENTER);
				// Images advance by the fixed icon size, not by their own width. A wider image
				// overlaps the next element.
				cursor += Layout.iconSize;
			} else if (element instanceof Link) {
				// The current color is saved because the link box changes it several times.
				int color = g.getColor();
				// element is a link box
				Link link = (Link) element;
				// Every link box is sized to Resources.linkText, whatever the Link object holds.
				int w = f.stringWidth(Resources.linkText);
				// The box top is one line height above the baseline plus 2 pixels, and the box is
				// one line tall.
				int linkY = baseLine - Layout.lineHeight + 2;
				int linkH = Layout.lineHeight;

				// highlight of a focused link
				if (link.focused) {
					g.setColor(0x88c6e8);
					// The focus highlight reaches 3 pixels past the box on every side and is drawn
					// first, so the box covers its middle.
					g.fillRect(cursor - 3, linkY - 3, w + 6, linkH + 6);
				}

				// gray fill
				g.setColor(0x999999);
				g.fillRect(cursor, linkY, w, linkH);

				// borders
				g.setColor(0x000000);
				g.drawRect(cursor, linkY, w, linkH);
				g.setColor(0xffffff);
				// The light left and top edges inside the black border make the link box look
				// raised.
				g.drawLine(cursor + 1, linkY + 1, cursor + 1, linkY + linkH - 1);
				g.drawLine(cursor + 1, linkY + 1, cursor + w - 1, linkY + 1);

				// draw Text
				g.setColor(0x333333);
				// The link label is drawn in dark gray one pixel up-left, then light on top, which
				// gives a shadow.
				g.drawString(Resources.linkText, cursor - 1, baseLine - 1, Graphics.BASELINE
						| Graphics.LEFT);
				g.setColor(0xeeeeee);
				g.drawString(Resources.linkText, cursor, baseLine, Graphics.BASELINE
						| Graphics.LEFT);
				g.setColor(color);
				cursor += w;
			}
		}
	}	

	/**
	 * Draw a framed button with a plus sign.
	 * 
	 * @param g <code>Graphics</code>
	 * @param xPos <code>int</code>
	 * @param yPos <code>int</code>
	 * @param w <code>int</code>
	 * @param h <code>int</code>
	 */
	public static final void drawRaisedFrame(Graphics g, int xPos, int yPos,
			int w, int h) {
		// For w = 20, both bars are 10 long and start 5 pixels before the center, so the plus
		// spans x - 5 to x + 4 and is 3 pixels thick.
		int inset = w >> 2;
		int verticalLength = w >> 1;
		// Both bar lengths are taken from w, the vertical one too, so the plus sign stays square
		// even when h differs from w.
		int horizontalLength = w >> 1;
		// The frame is drawn first so the sign lies on top of it.
		drawBeveledFrame(g, xPos, yPos, w, h);

		// shadow of the sign
		g.setColor(0x000000);
		// The shadow is offset one pixel up-left of the white sign drawn next.
		g.fillRect(xPos - 2, yPos - inset - 1, 3, verticalLength);
		g.fillRect(xPos - inset - 1, yPos - 2, horizontalLength, 3);

		// the sign itself
		g.setColor(0xffffff);
		g.fillRect(xPos - 1, yPos - inset, 3, verticalLength);
		g.fillRect(xPos - inset, yPos - 1, horizontalLength, 3);
	}

	/**
	 * Draw a framed button with a minus sign.
	 * 
	 * @param g <code>Graphics</code>
	 * @param xPos <code>int</code>
	 * @param yPos <code>int</code>
	 * @param w <code>int</code>
	 * @param h <code>int</code>
	 */
	public static final void drawPressedFrame(Graphics g, int xPos, int yPos,
			int w, int h) {
		// This uses the same frame and horizontal bar as drawRaisedFrame, without the vertical
		// bar, so the sign is a minus.
		int inset = w >> 2;
		int horizontalLength = w >> 1;
		drawBeveledFrame(g, xPos, yPos, w, h);

		// shadow of the sign
		g.setColor(0x000000);
		g.fillRect(xPos - inset - 1, yPos - 2, horizontalLength, 3);

		// the sign itself
		g.setColor(0xffffff);
		g.fillRect(xPos - inset, yPos - 1, horizontalLength, 3);
	}

	/**
	 * Draw a left or right pointing triangle with a shadow.
	 * 
	 * @param g <code>Graphics</code>
	 * @param xPos <code>int</code> horizontal position
	 * @param yPos <code>int</code> vertical position
	 * @param w <code>int</code> width of arrow
	 * @param h <code>int</code> height of arrow
	 * @param dir <code>int</code> Graphics.LEFT points left, anything else right
	 * @param color <code>int</code>
	 */
	public static final void drawArrowHead(Graphics g, int xPos, int yPos, int w,
			int h, int dir, int color) {
		// For w = 10 and h = 8, a left arrow has its tip at x - 5 and its base from (x + 5, y - 4)
		// to (x + 5, y + 4).
		int inset = w >> 1;
		int tipX;
		int baseX;
		int shadowShift;
		if (dir == Graphics.LEFT) {
			tipX = xPos - inset;
			baseX = xPos + inset;
			shadowShift = 1;
		} else {
			tipX = xPos + inset;
			baseX = xPos - inset;
			shadowShift = -1;
		}
		// Halving by shift rounds down, so an odd h gives a triangle one pixel shorter than h.
		int topY = yPos - (h >> 1);
		int bottomY = yPos + (h >> 1);

		// shadow border
		g.setColor(0x000000);
		// The shadow is moved 1 pixel away from the tip and 1 pixel up, so it shows behind the
		// base edge.
		g.fillTriangle(tipX + shadowShift, yPos - 1, baseX + shadowShift,
				topY - 1, baseX + shadowShift, bottomY - 1);

		// the color triangle itself
		g.setColor(color);
		g.fillTriangle(tipX, yPos, baseX, topY, baseX, bottomY);
	}

	/**
	 * Fill background with a border frame.
	 * 
	 * @param g <code>Graphics</code>
	 * @param xPos <code>int</code>
	 * @param yPos <code>int</code>
	 * @param w <code>int</code>
	 * @param h <code>int</code>
	 */
	private static void drawBeveledFrame(Graphics g, int xPos, int yPos, int w,
			int h) {
		// xPos and yPos are the center of the frame. The header gradient fills the w by h box, and
		// the edges are drawn over it.
		drawGradientHeader(g, xPos - (w >> 1), yPos - (h >> 1), w, h);

		// light edges
		g.setColor(0x999999);
		// The light top and left edges are 2 pixels thick. The left one stops 2 pixels short of
		// the bottom, where the dark bottom edge begins.
		g.fillRect(xPos - (w >> 1), yPos - (h >> 1), w, 2);
		g.fillRect(xPos - (w >> 1), yPos - (h >> 1), 2, h - 2);

		// dark edges
		g.setColor(0x000000);
		// The dark bottom edge fills the last 2 rows inside the box, over the end of the gradient.
		g.fillRect(xPos - (w >> 1), yPos + (h >> 1) - 2, w, 2);
		// The right edge is drawn at x + w/2, just outside the filled width.
		g.fillRect(xPos + (w >> 1), yPos - (h >> 1), 2, h);
	}
	
    /**
     * Draw a one row list entry.
     *
     * @param g The <code>Graphics</code> to use for printing
     * @param xStart horizontal start position
     * @param yStart vertical start position
     * @param w The width of the component
     * @param shaded Whether the row gets the grey stripe
     * @param item The <code>MapObject</code> object
     * @param scrollbarShown Whether the width leaves room for the scroll bar
     * @return the y position below this entry
     */
    public static int drawEntryTitle(Graphics g, int xStart, int yStart,
            int w, boolean shaded, MapObject item, boolean scrollbarShown) {
        // This is the unselected form of drawEntryCard's collapsed row: a plain title with no
        // bevel panel.
        String titleText = item.name;
        Font textFont = Fonts.captionFont;
        if (shaded) {
            g.setColor(0xcccccc);
            // With the scroll bar shown, the highlight is narrowed by the scroll bar width and
            // xStart is added back.
            g.fillRect(xStart, yStart, scrollbarShown
                    ? w - Layout.scrollbarWidth + xStart
                    : w, Layout.rowHeight);
        }
        // The returned y does not depend on the title or the type, so every title row is the same
        // height.
        final int yPos = yStart + Layout.rowHeight + Layout.rowGap;
        // For type 8, the name is cut before the first " (" only when that is not at index 0. An
        // entry whose id is in unreadChatIds gets listFont.
        if (item.type == 8) {
            // cut the part in brackets
            if (item.name.indexOf(" (") > 0) {
                titleText = item.name.substring(0, item.name.indexOf(" ("));
            }
            if (AppStore.unreadChatIds != null
                    && AppStore.unreadChatIds.contains(item.id)) {
                textFont = Fonts.listFont;
            }
        } else if (item.type == 6) {
            // Type 6 titles begin with the start time, in seconds, formatted as a date with '.'
            // separators.
            titleText = AppUtil.formatDate(((GeoItem) item).startTime, AppUtil.secondsUnit, '.') + " " + titleText;
        }
        int textColor = 0x333333;
        // Type 13 must be an IconItem. A disabled one is drawn in light grey.
        if (item.type == 13 && ((IconItem) item).disabled) {
            textColor = 0x999999;
        }
        // width taken by the badge
        int amount = 0;
        // Only types 1 to 6 reserve badge space, and drawItemBadge still draws nothing for some of
        // them.
        if (item.type > 0
                && item.type < 7) {
            amount += drawItemBadge(g, xStart, false, item, yStart
                    + (Layout.rowHeight >> 1), scrollbarShown);
        }
        // The title gets the width left after xStart, the text offset and the width returned for
        // the badge.
        titleText = AppUtil.truncateText(titleText,
                w - xStart - Layout.textOffsetX - amount, textFont, 3);
        // draw title
        drawText(g, titleText, Layout.textOffsetX + xStart, yStart
                + (Layout.rowHeight >> 1),
                textFont, textColor, Graphics.LEFT);
        // The icon is drawn after the title, so it stays visible where the two overlap.
        drawEntryIcon(g, Layout.iconOffsetX + xStart, yStart + (Layout.rowHeight >> 1),
                item, false);
        return yPos;
    }

    /**
     * Draw a list entry, expanded when selected.
     *
     * @param g The <code>Graphics</code> to use for printing
     * @param xStart horizontal start position
     * @param yStart vertical start position
     * @param w The width of the component
     * @param item The <code>MapObject</code> object
     * @param expanded Whether the entry is drawn as a card with its details, else as a bevelled row
     * @param showDetails whether the expanded entry shows its details
     * @param scrollbarShown whether the width leaves room for the scroll bar
     * @param marquee draws the title as scrolling text; with null it is drawn with a shadow
     * @return the y position below this entry
     */
    public static int drawEntryCard(Graphics g, int xStart, int yStart, int w,
            MapObject item, boolean expanded, boolean showDetails, boolean scrollbarShown,
            MarqueeText marquee) {
        // The title is cut before " (" for type 8 by the same rule as drawEntryTitle.
        String titleText;
        if (item.type == 8) {
            if (item.name.indexOf(" (") > 0) {
                titleText = item.name.substring(0, item.name.indexOf(" ("));
            } else {
                titleText = item.name;
            }
        } else {
            titleText = item.name;
        }
        int yPos;
        if (expanded) {
            // The card takes the same inset and the same scroll bar narrowing as drawBevelPanel.
            int cardX = xStart + 1;
            int cardWidth = w - 2;
            if (scrollbarShown) {
                cardWidth = cardWidth - Layout.scrollbarWidth + xStart - 2;
            }
            int cardHeight;
            if (showDetails) {
                // Expanded details take three rows plus two gaps, and the compact selection takes
                // two rows plus one gap.
                cardHeight = Layout.rowHeight * 3 + (Layout.rowGap << 1);
            } else {
                cardHeight = (Layout.rowHeight << 1) + Layout.rowGap;
            }
            g.setColor(0xffffff);
            // The card is white with a black rounded border. The beveled frame is then drawn over
            // its title row.
            g.fillRoundRect(cardX, yStart, cardWidth, cardHeight, 10, 10);
            g.setColor(0x000000);
            g.drawRoundRect(cardX, yStart, cardWidth, cardHeight, 10, 10);
            // top most fill
            drawGradientFrame(g, cardX, yStart, cardWidth, Layout.rowHeight);
            g.setColor(0x000000);
            // The returned y leaves one row gap below the card, whichever height was chosen.
            yPos = yStart + cardHeight + Layout.rowGap;
            // This is the same scroll bar adjustment as the card width, applied to text widths.
            int scrollOffset = scrollbarShown ? Layout.scrollbarWidth - xStart : 0;
            if (showDetails) {
                int lines = 1;
                int descriptionY;
                // The detail text leaves room for the item image, 15 pixels and the scroll bar
                // adjustment.
                int textWidth = w - xStart - 15 - MapObject.iconWidth - scrollOffset;
                if (MapObject.isBasicType(item.type)) { // is a basic item
                    int rowY = yStart + (Layout.rowHeight + Layout.rowGap);
                    Waypoint profile = (Waypoint) item;
                    // The status icon is centered on indent, half an icon past the image column.
                    int indent = xStart + 10 + (Layout.iconSize >> 1)
                            + MapObject.iconWidth;
                    int iconY = rowY + (Layout.rowHeight >> 1);
                    int iconGap = Layout.iconSize >> 1;
                    // draw unit's status icons
                    drawUnitStatusIcons(g, indent, iconY, profile);
                    // Icons are centered on indent, so each step is one icon plus a gap of half an
                    // icon.
                    indent += Layout.iconSize + iconGap;
                    // draw item type
                    drawEntryTypeIcon(g, indent, iconY, profile);
                    indent += (Layout.iconSize >> 1) + iconGap;
                    // last seen info
                    String itemText = AppUtil.truncateText(
                            AppUtil.formatAge(profile.birthDate),
                            Layout.screenWidth - Layout.scrollbarWidth - indent,
                            Fonts.captionFont, 3);
                    drawText(g, itemText, indent, iconY, Fonts.captionFont,
                            0x333333, Graphics.LEFT);
                    descriptionY = rowY + (Layout.rowHeight + Layout.rowGap);
                } else if (!MapObject.isExtendedType(item.type) && item.type == 6) {
                    int rowY = yStart + (Layout.rowHeight + Layout.rowGap);
                    Vector helpText = AppUtil.wrapTextLines(((GeoItem) item).timeText,
                            textWidth, Fonts.captionFont, 1, 0, false);
                    drawTextLines(g, helpText, xStart + 10 + MapObject.iconWidth,
                            rowY + (Layout.rowHeight >> 1), Fonts.captionFont,
                            0x333333);
                    descriptionY = rowY + (Layout.rowHeight + Layout.rowGap);
                } else {
                    // Other types have no detail row, so the description starts right below the
                    // title and may take two lines.
                    descriptionY = yStart + (Layout.rowHeight + Layout.rowGap);
                    lines = 2;
                }
                // A null description is stored back as "" on the item, so wrapping never sees
                // null.
                if (item.description == null) {
                    item.description = "";
                }
                Vector helpText = AppUtil.wrapTextLines(item.description,
                        textWidth, Fonts.captionFont, lines, 0, false);
                drawTextLines(g, helpText, xStart + 10 + MapObject.iconWidth,
                        descriptionY + (Layout.rowHeight >> 1),
                        Fonts.captionFont, 0x333333);
            } else {
                int rowY = yStart + (Layout.rowHeight + Layout.rowGap);
                if (item.description == null) {
                    item.description = "";
                }
                // The compact card shows only the first wrapped line of the description.
                Vector helpText = AppUtil.wrapTextLines(item.description,
                        w - xStart - 10 - Layout.iconOffsetX - scrollOffset,
                        Fonts.captionFont, 1, 0, false);
                drawTextLines(g, helpText, xStart + Layout.iconOffsetX,
                        rowY + (Layout.rowHeight >> 1), Fonts.captionFont,
                        0x333333);
            }
        } else {
            // A collapsed entry is a bevel panel, and its returned y is used.
            yPos = drawBevelPanel(g, xStart, yStart, w, scrollbarShown);
        }

        // width taken by the badge
        int amount = 0;
        if (item.type > 0
                && item.type < 7) {
            // The badge is drawn in its selected form here, with white text and the bottom arrow
            // images.
            amount += drawItemBadge(g, xStart, true, item, yStart + (Layout.rowHeight >> 1), scrollbarShown);
        }
        // The title width subtracts the badge's returned position. That value starts from xStart,
        // so xStart is subtracted twice.
        int titleWidth = w - xStart - Layout.textOffsetX - amount;
        //  Draw title
        if (marquee != null) {
            // The title is white on the dark title row and is drawn with the marquee instead of
            // being cut.
            marquee.drawScrolling(g, titleText, titleWidth,
                    xStart + Layout.textOffsetX, yStart + (Layout.rowHeight >> 1),
                    Fonts.tabFont, 0xffffff, Layout.iconGap, true);
        } else {
            // title with shadow
            drawText(g, AppUtil.truncateText(titleText, titleWidth,
                    Fonts.tabFont, 3), xStart + Layout.textOffsetX - 1,
                    yStart + (Layout.rowHeight >> 1) - 1, Fonts.tabFont,
                    0x000000, Graphics.LEFT);
            drawText(g, AppUtil.truncateText(titleText, titleWidth,
                    Fonts.tabFont, 3), xStart + Layout.textOffsetX,
                    yStart + (Layout.rowHeight >> 1), Fonts.tabFont,
                    0xffffff, Graphics.LEFT);
        }
        int top = yStart + Layout.rowHeight + Layout.rowGap;
        // The image depends on showDetails alone, so it is drawn even when expanded is false.
        if (showDetails) {
            drawItemImage(g, xStart + 5 + (MapObject.iconWidth >> 1),
                    top - 1 + (MapObject.iconHeight >> 1), item, -1);
        }
        // selected is true here, so the arrow buttons of types 11 and 12 are drawn inverted.
        drawEntryIcon(g, xStart + Layout.iconOffsetX,
                yStart + (Layout.rowHeight >> 1), item, true);
        return yPos;
    }
    
    /**
     * Draw the source filter header box.
     *
     * @param g <code>Graphics</code>
     * @param x <code>int</code> not used
     * @param yOffset <code>int</code> vertical position
     * @param w <code>int</code> width of the component
     * @param item the entry whose icon is shown
     * @param isSelected whether the box is selected
     * @param isTitle not used
     * @param textRenderer <code>MarqueeText</code>
     * @return the y position below the box
     */
    public static int drawHeaderBox(Graphics g, int x, int yOffset,
            int w, MapObject item, boolean isSelected, boolean isTitle,
            MarqueeText textRenderer) {
        // The box is always drawn from x = 2, and its width leaves room for the scroll bar plus 4
        // pixels.
        int width = w - Layout.scrollbarWidth - 4;
        int textColor = 0x333333;
        int shadowColor = 0xeeeeee;
        String title = AppStore.searchQuery;
        // An empty source filter shows placeholder text in lighter colors. A null filter throws
        // here.
        if (title.length() == 0) {
            title = Resources.defaultFilterText;
            textColor = 0x999999;
            shadowColor = 0xffffff;
        }
        // Only a selected box gets a background and border. An unselected box draws its text over
        // whatever is beneath it.
        if (isSelected) {
            g.setColor(0xffffff);
            g.fillRoundRect(2, yOffset, width, Layout.cardHeight, 7, 7);
            g.setColor(0x000000);
            g.drawRoundRect(2, yOffset, width, Layout.cardHeight, 7, 7);
            g.setColor(0x666666);
            // A second, grey border one pixel inside the black one gives the selected box a double
            // edge.
            g.drawRoundRect(3, yOffset + 1, width - 2, Layout.cardHeight - 2, 7, 7);
        }
        int titleWidth = width - Layout.textOffsetX - 5;
        // The text scrolls only when the box is selected and a renderer is given. Otherwise it is
        // cut and drawn with a shadow.
        if (isSelected && textRenderer != null) {
            // draw scrolled title
            textRenderer.drawScrolling(g, title,
                    titleWidth, Layout.textOffsetX,
                    yOffset + (Layout.cardHeight >> 1),
                    Fonts.captionFont, textColor, Layout.iconGap, true);
        } else {
            // draw title with shadow
            drawText(g, AppUtil.truncateText(title, titleWidth,
                    Fonts.captionFont, 3), Layout.textOffsetX - 1, yOffset +
                    (Layout.cardHeight >> 1) - 1, Fonts.captionFont,
                    shadowColor, Graphics.LEFT);
            drawText(g, AppUtil.truncateText(title, titleWidth,
                    Fonts.captionFont, 3), Layout.textOffsetX, yOffset
                    + (Layout.cardHeight >> 1), Fonts.captionFont, textColor,
                    Graphics.LEFT);
        }
        drawEntryIcon(g, Layout.iconOffsetX,
                yOffset + (Layout.cardHeight >> 1), item, true);
        // The box takes Layout.cardHeight plus one row gap.
        return yOffset + Layout.cardHeight + Layout.rowGap;
    }

    /**
     * Draw an entry icon for items.
     *
     * @param g <code>Graphics</code>
     * @param xStart <code>int</code>
     * @param y <code>int</code>
     * @param item <code>MapObject</code>
     * @param selected
     */
    private static void drawEntryIcon(Graphics g, int xStart, int y,
            MapObject item, boolean selected) {
        // Types with no case, such as 5, draw no icon.
        switch (item.type) {
            case 0: // is user's status
                g.drawImage(Images.meIcon, xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            // Type 13 must be an IconItem. Its base icon is drawn first and the overlay icon on
            // top of it.
            case 13 :
                g.drawImage(((IconItem) item).baseIcon, xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(((IconItem) item).overlayIcon, xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
            case 2:
                // Types 1 and 2 must be Waypoint. Their base icon follows the online flag.
                if (((Waypoint) item).online) { // is online / offline
                	g.drawImage(Images.onlineIcon, xStart, y,
                			Graphics.HCENTER | Graphics.VCENTER);
                } else {
                	g.drawImage(Images.offlineIcon, xStart, y,
                			Graphics.HCENTER | Graphics.VCENTER);
                }
				// Type 1 needs a privacy above 1 for the overlay, while type 2 needs only above
				// 0.
				if (((Waypoint) item).type == 1
						&& ((Waypoint) item).privacy > 1
						|| ((Waypoint) item).type == 2
						&& ((Waypoint) item).privacy > 0) {
					// Unlike the other overlays, this one is anchored by its left edge one pixel
					// right of the center.
					g.drawImage(Images.ltdOverlay, xStart + 1, y,
							Graphics.LEFT | Graphics.VCENTER);

				}
				// Type 1 always gets the friend overlay, whatever its relation.
				if (((Waypoint) item).type == 1) {
					g.drawImage(Images.friendOverlay, xStart, y,
							Graphics.HCENTER | Graphics.VCENTER);
				}
                if (((Waypoint) item).relation == 2) {
                	g.drawImage(Images.blockedSelectedOverlay, xStart,
                			y, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                // type of entry
                g.drawImage(Images.locationPins[((ItemData) item).category], xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
				// Type 3 always gets the friend overlay on top of its category pin.
				g.drawImage(Images.friendOverlay, xStart, y,
						Graphics.HCENTER | Graphics.VCENTER);
                break;
			case 4:
				// The color image keyed by the first feed id wins over the pin, the rss pin is used
				// when there are feed ids, and the plain location pin is used when there are none.
				if (((ItemData) item).feedIds.length > 0) {
					// draw entry color
					if (Images.colorImages
							.containsKey(((ItemData) item).feedIds[0])) {
						g.drawImage((Image) Images.colorImages
								.get(((ItemData) item).feedIds[0]), xStart, y,
								Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					g.drawImage(Images.rssPins[((ItemData) item).category], xStart, y,
							Graphics.HCENTER | Graphics.VCENTER);
					break;
				}
				g.drawImage(Images.locationPins[((ItemData) item).category],
						xStart, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                // Type 6 follows the same order as type 4, but with a single feedId. A null feedId
                // falls back to the plain location pin.
                if (((GeoItem) item).feedId != null) {
                    if (Images.colorImages.containsKey(((GeoItem) item).feedId)) {
                        g.drawImage((Image) Images.colorImages.get(((GeoItem) item).feedId), xStart, y,
                            Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    g.drawImage(Images.rssPins[((GeoItem) item).category], xStart, y,
                            Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                g.drawImage(Images.locationPins[((GeoItem) item).category],
                        xStart, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                g.drawImage(Images.mapMenuIcon, xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 8:
                // A null unreadChatIds counts as no unread messages, so the no-unread icon is
                // shown.
                if (AppStore.unreadChatIds != null
                        && AppStore.unreadChatIds.contains(item.id)) {
                    g.drawImage(Images.messageIcon, xStart, y,
                            Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                g.drawImage(Images.noUnreadMessagesIcon, xStart, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
			case 9 :
            case 10 :
				// check if unit has icon images
                Object[] group = OptionList.getItemData(item.action);
                // Slots 1 and 2 of the group data are drawn as stacked images, and the entry is
                // left blank when there is no group data.
                if (group != null) {
                    // The group data must hold Images in slots 1 and 2, or the cast throws. Slot 2
                    // is drawn over slot 1.
                    g.drawImage((Image) group[1], xStart, y,
                                    Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage((Image) group[2], xStart, y,
                                    Graphics.HCENTER | Graphics.VCENTER);
                }
				break;
            case 11: // left arrow
                // selected decides whether the arrow button is drawn black on white or white on
                // black.
                drawArrowButton(g, xStart, y, selected, Graphics.LEFT);
                break;
            case 12: // right arrow
                drawArrowButton(g, xStart, y, selected, Graphics.RIGHT);
                break;
        }
	}

}
