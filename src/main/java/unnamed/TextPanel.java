package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen drawn as a white panel with a title header, an optional body text and the soft keys.
 */
public class TextPanel extends BaseCanvas {

    // panel rectangle
    public int x;
    public int y;
    public int width;
    public int height;
    // centre of the first row
    public int firstRowY;
    // anchor for the row texts, as for Graphics.drawString
    public int textAnchor;
    public String text;
    public boolean scrollable = true;
    public int rowGap;

    public TextPanel(MainCanvas controller) {
        super(controller);
        layoutPanel();
    }

    public void initScreen() {
        // Lays the panel out again from Layout on every show, so it follows changes in the screen
        // size.
        layoutPanel();
    }

    private void layoutPanel() {
        x = Layout.panelX;
        y = Layout.panelY;
        width = Layout.panelWidth;
        height = Layout.panelHeight;
        // Centre of the first row; for example, panelY 20, buttonGap 4 and rowHeight 24 give 36.
        firstRowY = y + Layout.buttonGap + (Layout.rowHeight >> 1);
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        drawHeader(g, false);
        if (text != null) {
            // Wrapped to the width minus two scrollbar widths and started one scrollbar width in,
            // leaving equal margins on both sides.
            UiPainter.drawTextLines(g, AppUtil.wrapText(text, width - (Layout.scrollbarWidth << 1), Fonts.captionFont, false, false),
                    x + Layout.scrollbarWidth, firstRowY, Fonts.captionFont, 0x333333);
        }
        drawLabels(g);
    }

    /**
     * Draws the title bar across the top of the panel; raised draws it as a bevelled frame.
     */
    void drawHeader(Graphics g, boolean raised) {
        if (raised) {
            UiPainter.drawGradientFrame(g, x, y, width, Layout.headerHeight);
        } else {
            UiPainter.drawGradientHeader(g, x, y, width, Layout.headerHeight);
        }
        // Without a title only the bar is drawn.
        if (title != null) {
            UiPainter.drawText(g, title, x + (width >> 1), y + (Layout.headerHeight >> 1), Fonts.captionFont, 0xffffff, Graphics.HCENTER);
        }
    }
}
