package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Draws one line of text in a given width; an active text that is wider than that width scrolls
 * to the left a step each frame and starts again once its end is shown.
 */
public final class MarqueeText {
    private MainCanvas controller;

    /**
     * Pixels the text is moved to the left.
     */
    private int offset = 0;

    public MarqueeText(MainCanvas controller) {
        this.controller = controller;
    }

    /**
     * Shows the text from its start again, as when another row is selected.
     */
    public final void reset() {
        offset = 0;
    }

    /**
     * Draw text left aligned and vertically centered on y, within width.
     *
     * @param step pixels moved per frame
     * @param active whether a text that does not fit scrolls; otherwise it is truncated
     */
    public final void drawScrolling(Graphics g, String text, int width, int x,
            int y, Font font, int color, int step, boolean active) {
        int overflow = font.stringWidth(text) - width;
        // Text that fits, or any inactive text, is cut to width and does not move; offset is left
        // as it is.
        if (overflow <= 0 || !active) {
            UiPainter.drawText(g, AppUtil.truncateText(text, width, font, 3), x, y,
                    font, color, Graphics.LEFT);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip is narrowed rather than replaced, to the width and two font heights around y,
        // so the moved text shows only there; the old clip is set back after.
        g.clipRect(x, y - font.getHeight(), width, font.getHeight() << 1);
        UiPainter.drawText(g, text, x - offset, y, font, color, Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Example: overflow 50 and step 8 give 0, 8, ... 48, 50, then 0, so the end shows for one
        // frame before the start returns.
        if (offset >= overflow) {
            offset = 0;
        } else {
            offset = Math.min(offset + step, overflow);
        }
        // The animation loop sleeps after a screen change; the scrolling text needs frames.
        if (!controller.timedWait) {
            controller.setFrameDelay(100);
        }
    }
}
