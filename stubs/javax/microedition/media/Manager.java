// Stand-in for MMAPI (JSR-135) javax.microedition.media.Manager, shadowing the MicroEmulator jar's
// (whose createPlayer(String) returns null): the camera is a device not in the jar. For capture://
// locators it gives a player whose VideoControl returns a generated PNG picture as the snapshot.
// playTone, which the jar's own tone player calls, still plays through the jar's PCTone.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    private static final PCTone pcTone = new PCTone();

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator gives MediaException here; MMAPI throws IllegalArgumentException.
        if (locator == null || !locator.startsWith("capture://")) {
            throw new MediaException("unsupported locator: " + locator);
        }
        return new CameraPlayer();
    }

    public static synchronized void playTone(int frequency, int time, int volume) throws MediaException {
        pcTone.play(frequency, time, volume);
    }

    private static final class CameraPlayer extends BasicPlayer implements VideoControl {

        private static final int WIDTH = 320;
        private static final int HEIGHT = 240;

        public void realize() {
            setState(REALIZED);
        }

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return "video/raw";
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        /**
         * A null type gives null here; MMAPI throws IllegalArgumentException.
         */
        public Control getControl(String controlType) {
            return "VideoControl".equals(controlType)
                    || "javax.microedition.media.control.VideoControl".equals(controlType) ? this : null;
        }

        // The preview is not drawn: there is no camera picture to show.
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setVisible(boolean visible) {
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }

        // A plain picture: a grey gradient, encoded as PNG whatever type is asked for.
        public byte[] getSnapshot(String imageType) throws MediaException {
            // Works without initDisplayMode; MMAPI throws IllegalStateException then.
            if (getState() == CLOSED) {
                throw new MediaException("player closed");
            }
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < HEIGHT; y++) {
                int grey = 64 + y * 128 / HEIGHT;
                for (int x = 0; x < WIDTH; x++) {
                    image.setRGB(x, y, grey << 16 | grey << 8 | grey);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }
    }
}
