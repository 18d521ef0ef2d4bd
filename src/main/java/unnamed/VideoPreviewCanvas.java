/*
 * Shows a VideoControl's output directly on this canvas. The constructor binds the control in
 * direct-video mode and makes it visible, and paint clears the screen and draws a frame two pixels
 * wide around the canvas edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

public final class VideoPreviewCanvas extends Canvas
{

    public VideoPreviewCanvas(VideoControl videoControl)
    {
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        videoControl.setVisible(true);
    }

    public final void paint(Graphics graphics)
    {
        int width = getWidth();
        int height = getHeight();
        graphics.setColor(0);
        graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        // drawRect covers width + 1 by height + 1 pixels, so the - 1 and - 3 keep both frames
        // inside the canvas.
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.drawRect(1, 1, width - 3, height - 3);
    }
}
