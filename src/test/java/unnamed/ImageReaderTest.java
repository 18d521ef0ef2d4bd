package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

public class ImageReaderTest {

    /** Photo upload: the cropped snapshot goes out as a PNG that decodes to the same pixels. */
    @Test
    public void snapshotIsSentAsPngWithItsPixels() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // 160 rows of 481 bytes need two stored deflate blocks (at most 65535 bytes each)
        J2SEMutableImage image = new J2SEMutableImage(160, 160);
        BufferedImage source = (BufferedImage) image.getImage();
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // The two multipliers make neighbouring pixels differ in every channel; the mask
                // keeps the colour to 24 bits.
                source.setRGB(x, y, (x * 1601 + y * 7919) & 0xFFFFFF);
            }
        }

        byte[] png = ImageReader.encodePng(image);

        // every chunk carries the CRC-32 of its type and data
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
        while (in.available() > 0) {
            // The length counts only the data; the 4 added bytes are the type, which the CRC
            // covers too.
            byte[] chunk = new byte[in.readInt() + 4];
            in.readFully(chunk);
            CRC32 crc = new CRC32();
            crc.update(chunk);
            // getValue is an unsigned long; the cast compares its low 32 bits with the signed int
            // read.
            assertEquals((int) crc.getValue(), in.readInt());
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(160, decoded.getWidth());
        assertEquals(160, decoded.getHeight());
        assertArrayEquals(source.getRGB(0, 0, 160, 160, null, 0, 160), decoded.getRGB(0, 0, 160, 160, null, 0, 160));
    }
}
