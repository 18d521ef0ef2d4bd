package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

public final class VideoPreviewCanvas extends Canvas
{

    public VideoPreviewCanvas(VideoControl videocontrol)
    {
        videocontrol.initDisplayMode(1, this);
        videocontrol.setVisible(true);
    }

    public final void paint(Graphics graphics)
    {
        int i = getWidth();
        int j = getHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        graphics.drawRect(0, 0, i - 1, j - 1);
        graphics.drawRect(1, 1, i - 3, j - 3);
    }
}
