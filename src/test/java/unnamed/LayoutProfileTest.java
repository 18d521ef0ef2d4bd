package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutProfileTest {

    /** The layout reads font heights from the emulator's device. */
    @BeforeClass
    public static void device() throws Exception {
        TestDevice.init();
    }

    /** Each profile sets the screen it is for, and its bars, rows and anchors fit inside that screen. */
    @Test
    public void eachProfileFitsItsScreen() {
        // The start sequence: Nulaz.startApp picks 320x240, then MainCanvas.sizeChanged(240, 320).
        LayoutProfile.layoutMode = 1;
        // Mode 1 is the 320x240 profile.
        LayoutConstants.init();
        assertFits(320, 240);
        // Profile 0 is what the later sizeChanged(240, 320) applies.
        LayoutProfile.applyProfile(0);
        assertEquals(0, LayoutProfile.layoutMode);
        assertFits(240, 320);
        // Switching back sets every value of the 320x240 profile again.
        LayoutProfile.applyProfile(1);
        assertEquals(1, LayoutProfile.layoutMode);
        assertFits(320, 240);
    }

    private static void assertFits(int width, int height) {
        assertEquals(width, Layout.screenWidth);
        assertEquals(height, Layout.screenHeight);
        // Integer halves: 240 wide gives 120.
        assertEquals(width / 2, Layout.centerX);
        assertEquals(height / 2, Layout.centerY);
        // Header, the list rows below it and the soft-key bar stack up inside the screen.
        int softKeyTop = Layout.screenHeight - Layout.bottomBarHeight;
        // Strictly below: the rows start past the header.
        assertTrue(Layout.contentTop > Layout.headerHeight);
        assertTrue(Layout.contentTop + Layout.maxVisibleRows * Layout.rowHeight <= softKeyTop);
        assertTrue(Layout.contentTop + Layout.tabHeight + Layout.tickGap <= softKeyTop);
        // The two side bars leave room between them.
        assertTrue(2 * Layout.sideBarWidth < width);
        // A row and its scroll bar end inside the screen width.
        assertTrue(Layout.edgePad + Layout.rightEdge <= width);
        assertTrue(Layout.scrollbarX + Layout.scrollbarWidth <= width);
        // The option list opens from the bottom corners.
        assertEquals(1, Layout.leftAnchor[0]);
        // The anchors sit 2 pixels above the bottom; the left one 1 pixel in from the side, the
        // right one 2.
        assertEquals(height - 2, Layout.leftAnchor[1]);
        assertEquals(width - 2, Layout.rightAnchor[0]);
        assertEquals(height - 2, Layout.rightAnchor[1]);
        // The loading bar, centred on barX, and its text lie on the screen.
        assertTrue(Layout.barX - Layout.barWidth / 2 >= 0 && Layout.barX + Layout.barWidth / 2 <= width);
        // leftEdge is where the loading bar starts.
        assertEquals(Layout.barX - Layout.barWidth / 2, Layout.leftEdge);
        // The bar, then its text, then the soft-key bar, top to bottom.
        assertTrue(Layout.barY + Layout.barHeight < Layout.textY && Layout.textY < softKeyTop);
    }
}
