package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * The detail screen (code 101) and the crop overlay (code 402), run in the MIDlet started in this
 * JVM (MicroEmulator without a window) against the backend stand-in.
 */
public class DetailScreenTest {

    private static final String USER = "detailuser";
    private static final String PASSWORD = "secret1";

    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // Unlike the other classes, this one starts logged in. The camera upload needs a session.
        canvas = AppRunner.login(USER, PASSWORD);
    }

    /** Opens code 101 for the item and walks right through its pages, by their page numbers. */
    private static int[] pagesOf(MapObject item) {
        AppStore.currentItem = item;
        canvas.switchScreen((short) 101);
        TabbedMenuScreen screen = (TabbedMenuScreen) canvas.subScreen;
        assertSame(item, screen.current);
        // The array has 12 slots. An item type with more pages would throw
        // ArrayIndexOutOfBoundsException here.
        int[] pages = new int[12];
        int count = 0;
        do {
            pages[count++] = screen.getActivePage().index;
            screen.moveRight();
        } while (screen.activeIndex != 0);
        int[] result = new int[count];
        System.arraycopy(pages, 0, result, 0, count);
        return result;
    }

    @Test
    public void detailPagesFollowTheItemType() {
        // description 1, photos 6, comments 0, interests 2, friends 4, favourites 5, events 9, feed 8
        assertArrayEquals(new int[] {1, 6, 0, 2, 4, 5}, pagesOf(new Waypoint(new Integer(9001), "friend", 1)));
        ItemData place = new ItemData(new Integer(9002), "place", 4);
        // Page 8 appears once per feed id, so two ids give two 8s in the expected list.
        place.feedIds = new Integer[] {new Integer(1), new Integer(2)};
        assertArrayEquals(new int[] {1, 6, 0, 4, 9, 8, 8}, pagesOf(place));
        assertArrayEquals(new int[] {1, 0}, pagesOf(new GeoItem(new Integer(9003), new Integer(9002), "event", 0, 0)));
    }

    @Test
    public void placeCardShowsItsPostcodeWithoutACity() {
        ItemData place = new ItemData(new Integer(9004), "place", 3);
        place.postcode = "1012 JS";
        // With an empty city, the card must still show the postcode on its own.
        place.city = "";
        String shown = AppRunner.shownText(g -> UiPainter.drawListEntry(g, place, 0, true, 0));
        assertTrue(shown, shown.contains("1012 JS"));
    }

    @Test
    public void croppedSnapshotIsUploadedAndOpensLargeOnThePhotoPage() throws Exception {
        AppStore.currentItem = AppStore.account;
        canvas.switchScreen((short) 101);
        TabbedMenuScreen detail = (TabbedMenuScreen) canvas.subScreen;
        detail.moveRight();
        PhotoSession photos = detail.getPhotoPage();
        assertSame(photos, detail.getActivePage());
        // The photo count taken before the upload is how the wait below detects that the upload
        // finished.
        int before = photos.item.picCount;

        // a red snapshot, 320 x 240, as VideoSnapshotThread leaves it
        Image shot = Image.createImage(320, 240);
        Graphics g = shot.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 320, 240);
        Images.snapshot = shot;
        // Both the Image and its PNG bytes are set. The overlay reads the one and the upload the
        // other.
        Images.snapshotBytes = ImageReader.encodePng(shot);
        canvas.switchScreen((short) 402);
        ZoomView view = (ZoomView) canvas.overlay;
        // two sizes down from the original, then fit the picture inside the square, and upload;
        // on the event thread, as the keys come, so that no paint of the app's own runs between
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        AppRunner.display().getDisplay().callSerially(() -> {
            OptionList.handleAction(canvas, (short) 45);
            OptionList.handleAction(canvas, (short) 45);
            OptionList.handleAction(canvas, (short) 42);
            view.paint(Image.createImage(Layout.screenWidth, Layout.screenHeight).getGraphics());
            OptionList.handleAction(canvas, (short) 43);
            done.countDown();
        });
        // await returns false on timeout rather than failing; the waitFor below then reports it.
        done.await(30L, java.util.concurrent.TimeUnit.SECONDS);
        AppRunner.waitFor(() -> photos.item.picCount == before + 1 && photos.state == 0);

        // the new photo is the first after the upload cell; select opens it large
        detail.moveDown();
        detail.moveRight();
        detail.onRightSoftKey();
        AppRunner.waitFor(() -> !photos.loading);
        assertEquals(photos.item.pics[0], photos.photoId);
        Image sent = photos.pageImage;
        assertEquals(ZoomView.SIZES[ZoomView.sizeIndex], sent.getWidth());
        // Worked numbers: 320 x 240 scaled into a 160 square is 160 x 120. That leaves (160 - 120)
        // / 2 = 20 black rows above and below. So row 10 is black and row 80 is red.
        assertEquals(160, sent.getHeight());
        // fitted, the 320 x 240 picture becomes 160 x 120 with 20 black rows above and below
        int[] pixel = new int[1];
        sent.getRGB(pixel, 0, 1, 80, 10, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
        sent.getRGB(pixel, 0, 1, 80, 80, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }
}
