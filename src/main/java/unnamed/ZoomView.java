package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlay 402, shown after a camera snapshot: the picture is cut to a square of SIZES[sizeIndex]
 * pixels, or sent as taken when that size is 0. mode 0 keeps the picture's scale, 1 scales it
 * so that it fills the square and 2 so that it fits inside it. The arrow keys move the picture
 * under the square; the left soft key opens OptionList 40-45, where 43 uploads.
 */
public class ZoomView extends BaseCanvas {

    /**
     * The last entry, 0, means the picture is sent uncut and unscaled.
     */
    public static final int[] SIZES = {100, 160, 240, 0};
    public static int mode = 0;
    /**
     * Starts on the 0 entry, so a new snapshot is sent as taken until a smaller size is chosen.
     */
    public static int sizeIndex = SIZES.length - 1;
    // the square cut for the upload
    public static Image uploadImage;
    // the snapshot at the scale of the mode
    public static Image current;
    public static int panX, panY;

    private static final int STEP = 8;
    /**
     * -1 never equals a real mode or index, so the first update always runs.
     */
    private int shownMode = -1, shownSize = -1;

    public ZoomView(MainCanvas controller) {
        super(controller);
        labels = new String[] {Resources.optionsLabel, Resources.backLabel};
        current = Images.snapshot;
        update();
    }

    /**
     * Scales the snapshot again when the mode or size changed, and centres the square on it.
     * AppStore.zoomImageX/zoomImageY are where the scaled picture starts in the square.
     */
    private void update() {
        // paint calls this every frame; scaling only when the mode or size changed keeps frames
        // cheap.
        if (shownMode == mode && shownSize == sizeIndex) {
            return;
        }
        shownMode = mode;
        shownSize = sizeIndex;
        Image source = Images.snapshot;
        int size = SIZES[sizeIndex];
        current = source;
        // Uncut (size 0) or mode 0 keeps the snapshot itself.
        if (size != 0 && mode != 0) {
            int w = source.getWidth();
            int h = source.getHeight();
            // mode 1 brings the shorter side to the size, mode 2 the longer one
            if ((w < h) == (mode == 1)) {
                // For 320 x 240 and size 160, mode 1 gives 213 x 160 (the height fills the square)
                // and mode 2 gives 160 x 120; integer division truncates.
                current = scale(source, size, h * size / w);
            } else {
                current = scale(source, w * size / h, size);
            }
        }
        // The pan limits depend on the new picture size, so an old pan could fall outside them.
        panX = 0;
        panY = 0;
        // Negative when the picture is larger than the square: 213 wide in 160 gives -26.
        AppStore.zoomImageX = (size - current.getWidth()) / 2;
        AppStore.zoomImageY = (size - current.getHeight()) / 2;
    }

    /**
     * Nearest-neighbour scaling, one source row read per output row; y * h / height stays below h
     * because y < height.
     */
    private static Image scale(Image source, int width, int height) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] row = new int[w];
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            source.getRGB(row, 0, w, 0, y * h / height, w, 1);
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = row[x * w / width];
            }
        }
        // false: the result has no alpha, so any transparency in the snapshot is dropped.
        return Image.createRGBImage(pixels, width, height, false);
    }

    // the picture moves at most until its edge meets the square's
    private static int limit(int pan, int length) {
        int size = SIZES[sizeIndex];
        // No pan when uncut or when the picture is not larger than the square; 213 in 160 allows
        // up to 26 either way.
        int max = (size == 0 || length <= size) ? 0 : (length - size) / 2;
        return Math.max(-max, Math.min(max, pan));
    }

    boolean moveUp() {
        panY = limit(panY - STEP, current.getHeight());
        return true;
    }

    boolean moveDown() {
        panY = limit(panY + STEP, current.getHeight());
        return true;
    }

    void moveLeft() {
        panX = limit(panX - STEP, current.getWidth());
    }

    void moveRight() {
        panX = limit(panX + STEP, current.getWidth());
    }

    public void onLeftSoftKey() {
        boolean cut = SIZES[sizeIndex] != 0;
        // Entries 40-42 only when the picture is cut, 43 always, 44 only while sizeIndex can grow
        // and 45 only while it can shrink.
        boolean[] enabled = new boolean[] {cut, cut, cut, true, sizeIndex < SIZES.length - 1, sizeIndex > 0};
        controller.setPopup(new OptionList(controller, 0, new short[] {40, 41, 42, 43, 44, 45}, enabled, Resources.actionsTitle));
    }

    void onRightSoftKey() {
        onLeftSoftKey();
    }

    /**
     * Back drops the snapshot.
     */
    public void onHide() {
        // paint sees null and removes the overlay.
        current = null;
        CameraScreen.releaseCapture();
        controller.closeOverlay();
    }

    public void paint(Graphics g) {
        if (current == null) {
            // action 43 took the picture for the upload
            controller.overlay = null;
            controller.updateActiveLayer();
            return;
        }
        // Picks up a mode or size chosen in the option list since the last frame.
        update();
        int size = SIZES[sizeIndex];
        g.setColor(0);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        if (size == 0) {
            g.drawImage(current, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
            // Uncut: the label shows the picture's own width and height.
            size = current.getWidth();
        } else {
            int left = Layout.centerX - (size >> 1);
            int top = Layout.centerY - (size >> 1);
            // A positive pan draws the picture further left or up, so moveRight and moveDown move
            // the view, not the picture.
            g.drawImage(current, left + AppStore.zoomImageX - panX, top + AppStore.zoomImageY - panY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            // drawRect spans width + 1 pixels, so this frame lies one pixel outside the square on
            // every side.
            g.drawRect(left - 1, top - 1, size + 1, size + 1);
        }
        UiPainter.drawText(g, size + " x " + (SIZES[sizeIndex] == 0 ? current.getHeight() : size), Layout.centerX, Layout.topY + (Layout.headerHeight >> 1), Fonts.headerFont, 0xffffff, Graphics.HCENTER);
        drawLabels(g);
    }
}
