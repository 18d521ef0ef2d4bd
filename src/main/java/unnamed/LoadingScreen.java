package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen extends TextPanel {
    private int tick = 0;
    private short barPosition;

    public String[] messages;

    Image logo;

    Image[] frames;

    public LoadingScreen(MainCanvas controller) {
        super(controller);
        labels = Resources.cancelOnlyKeys;
        // Thumb position runs from -50 to 50 in steps of 2 and wraps, giving a bouncing animation
        // advanced once per paint.
        barPosition = -50;
        // Repaints every 40 ms so the thumb moves continuously.
        controller.setFrameDelay(40);
    }

    public void paint(Graphics g) {
        super.paint(g);

        UiPainter.fillColorRect(g, Layout.barX, Layout.barY, Layout.barWidth, Layout.barHeight, 0x999999);
        UiPainter.fillColorRect(g, Layout.barX + 2, Layout.barY + 1, Layout.barWidth, Layout.barHeight - 2, 0xcccccc);

        // Maps the position onto the track; position 0 puts the thumb half a free track width past
        // barX.
        int actualPos = Layout.barX + (barPosition + 50) * (Layout.barWidth - Layout.thumbWidth) / 100;

        UiPainter.fillColorRect(g, actualPos, Layout.barY, Layout.thumbWidth, Layout.barHeight, 0);
        UiPainter.fillColorRect(g, actualPos - 1, Layout.barY - 1, Layout.thumbWidth - 2, Layout.barHeight - 2, 0);
        UiPainter.fillColorRect(g, actualPos, Layout.barY, Layout.thumbWidth - 2, Layout.barHeight - 2, 0x333333);

        barPosition += 2;
        if (barPosition > 50) {
            barPosition = (short) -50;
        }
        g.setColor(16777215);
        // Paints white over the areas beside the bar to hide thumb parts drawn outside it.
        g.fillRect(Layout.barX - Layout.barWidth - Layout.thumbWidth, Layout.barY, Layout.thumbWidth, Layout.barHeight);
        g.fillRect(Layout.barX + Layout.barWidth, Layout.barY, Layout.thumbWidth, Layout.barHeight);

        UiPainter.drawOutlinedRect(g, Layout.barX, Layout.barY, Layout.barWidth, Layout.barHeight, 0);

        if (messages != null) {
            UiPainter.drawText(g, messages[0], Layout.leftEdge, Layout.textY, Fonts.listFont, 3355443, 4);
        }

        drawLabels(g);
    }

    /**
     * Does not stop the worker; it only sets running while a worker exists.
     */
    final void stopWorker() {
        if (worker != null) {
            running = true;
        }
    }

    public final void handleKey(int keyCode) {
    }
}
