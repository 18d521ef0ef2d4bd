package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Start-up loads every picture the screens paint from the shipped art, and cuts the arrow strip
 * and the smiley table into whole cells.
 */
public class ImagesLoadTest {

    @Test
    public void loadImagesLeavesNoPaintedImageNull() throws Exception {
        TestDevice.init();
        // the order of Nulaz.startApp: the layout first, then the controller loads the images
        LayoutConstants.init();
        Images.loadImages();
        for (Field field : Images.class.getFields()) {
            String name = field.getName();
            // set at run time from a download or the camera, not loaded
            if (!Modifier.isStatic(field.getModifiers()) || name.equals("bookmarkImage") || name.equals("snapshot")) {
                continue;
            }
            // Only static fields are left, so get(null) needs no instance.
            Object value = field.get(null);
            if (field.getType() == Image.class) {
                assertNotNull(name, value);
            } else if (field.getType() == Image[].class) {
                Image[] images = (Image[]) value;
                // Every cell of a cut table must be set, not just the array.
                for (int i = 0; i < images.length; i++) {
                    assertNotNull(name + "[" + i + "]", images[i]);
                }
            }
        }
        // Pictures kept by name must all have loaded too.
        for (Enumeration e = Images.namedImages.keys(); e.hasMoreElements();) {
            assertNotNull(Images.namedImages.get(e.nextElement()));
        }
        assertEquals(72, Images.smileyImages.length);
        // Every 15 degrees, 24 bearings; the top arrow cells are cut square.
        for (int angle = 0; angle < 360; angle += 15) {
            Image arrow = Images.getTopArrow(angle);
            assertEquals(arrow.getWidth(), arrow.getHeight());
            assertNotNull(Images.getBottomArrow(angle));
        }
        // 360, and a bearing a hair below 0 that adding 360 rounds to 360, point north as 0 does
        assertEquals(Images.getTopArrow(0), Images.getTopArrow(360));
        assertEquals(Images.getBottomArrow(0), Images.getBottomArrow(-1e-15));
    }
}
