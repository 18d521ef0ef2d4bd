// Stand-in for the backend's picture services (a map renderer, an icon and splash image store,
// which are not rebuilt here): plain generated PNG pictures of the size asked, and scaled copies
// of uploaded photos for thumbnails and avatars. Not the real service; see BackendServer.
package backend;

import static java.awt.image.BufferedImage.TYPE_INT_RGB;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Pictures {
    /** One plain colour for each location or feed category 0-5. */
    static final int[] COLORS = {0x808080, 0xd04040, 0x4060d0, 0x40a040, 0xd0a020, 0x9040b0};

    private Pictures() {
    }

    /** A w x h PNG filled with one colour, with a one-pixel border in another. */
    static byte[] plain(int w, int h, int fill, int border) {
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(border));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new java.awt.Color(fill));
        g.fillRect(1, 1, img.getWidth() - 2, img.getHeight() - 2);
        g.dispose();
        return encode(img, "png");
    }

    /** A map tile: a light plain square, shaded in a checker pattern so tiles can be told apart. */
    static byte[] tile(int size, int x, int y) {
        return plain(size, size, ((x + y) & 1) == 0 ? 0xf2efe9 : 0xe8e4dc, 0xd0ccc4);
    }

    /** A sprite of square tiles of the given size in one row, one per category colour index. */
    static byte[] sprite(int size, int[] colorIndices) {
        BufferedImage img = new BufferedImage(size * Math.max(colorIndices.length, 1), size, TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < colorIndices.length; i++) {
            g.setColor(new java.awt.Color(COLORS[colorIndices[i] % COLORS.length]));
            g.fillRect(i * size, 0, size, size);
        }
        g.dispose();
        return encode(img, "png");
    }

    /** The photo scaled so its longer edge is at most size, in its own format; as sent if unreadable. */
    static byte[] scale(byte[] photo, int size) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(photo));
            if (src == null || size <= 0 || Math.max(src.getWidth(), src.getHeight()) <= size) return photo;
            double f = (double) size / Math.max(src.getWidth(), src.getHeight());
            BufferedImage img = new BufferedImage(Math.max(1, (int) (src.getWidth() * f)),
                    Math.max(1, (int) (src.getHeight() * f)), TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
            g.dispose();
            return encode(img, isPng(photo) ? "png" : "jpg");
        } catch (IOException e) {
            return photo;
        }
    }

    /** Whether the bytes hold a whole picture that can be read. */
    static boolean readable(byte[] photo) {
        try {
            return ImageIO.read(new ByteArrayInputStream(photo)) != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
