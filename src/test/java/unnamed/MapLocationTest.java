package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map's tile numbering and pixel/coordinate conversion, its zoom limits, and GPS tracking, run
 * in the MIDlet started in this JVM (MicroEmulator without a window).
 */
public class MapLocationTest {

    // Amsterdam, Dam square
    private static final double LON = 4.89355;
    private static final double LAT = 52.37287;

    private static MainCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = AppRunner.start(true);
        // the first run's disclaimer is the last screen the start sequence opens by itself
        AppRunner.waitFor(() -> canvas.alertScreen instanceof DisclaimerScreen);
        canvas.closeAlert();
    }

    @Test
    public void knownPlaceLandsOnWebMercatorTileAndPixel() {
        // zoom, tile x, tile y, pixel x, pixel y in that tile, as a web-mercator map with 128 px
        // tiles gives them; zoom 3 takes the Mercator branch, the others the linear one
        int[][] expected = {{3, 4, 2, 13, 80}, {9, 262, 168, 122, 32}, {12, 2103, 1346, 86, 6},
                {17, 67317, 43073, 87, 80}};
        LocationService map = new LocationService(canvas);
        for (int i = 0; i < expected.length; i++) {
            int zoom = expected[i][0];
            MapRenderer.zoomLevel = zoom;
            MapRenderer.centerLon = LON;
            MapRenderer.centerLat = LAT;
            map.resetImages();
            assertEquals("tile x at zoom " + zoom, expected[i][1], MapRenderer.currentView.x);
            assertEquals("tile y at zoom " + zoom, expected[i][2], MapRenderer.currentView.y);
            assertEquals("pixel x at zoom " + zoom, expected[i][3], LocationService.screenOffsetX, 1);
            assertEquals("pixel y at zoom " + zoom, expected[i][4], LocationService.screenOffsetY, 1);

            // and back from the pixel to the coordinates, within a pixel
            double degreesPerPixel = 360.0 / (128 << zoom);
            LocationService.pushPositionToWorld();
            assertEquals(LON, MapRenderer.centerLon, degreesPerPixel);
            assertEquals(LAT, MapRenderer.centerLat, degreesPerPixel);
        }
    }

    @Test
    public void zoomKeysStopAtLevels1And17() {
        LocationService map = new LocationService(canvas);
        MapRenderer.selectedIndex = 12;
        for (int i = 0; i < 20; i++) {
            map.keyPressed(42);
        }
        assertEquals(17, MapRenderer.selectedIndex);
        for (int i = 0; i < 20; i++) {
            map.keyPressed(35);
        }
        assertEquals(1, MapRenderer.selectedIndex);
    }

    @Test
    public void gpsFixMovesAccountOnlyWhileTracking() throws Exception {
        System.setProperty("nulaz.gps", "48.85837,2.29448");
        // true selects the 2 s update interval
        canvas.locationTracker = new LocationTracker(canvas, true);
        long end = System.currentTimeMillis() + 10000L;
        while (Math.abs(AppStore.account.latitude - 48.85837) > 1e-9 && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertEquals(48.85837, AppStore.account.latitude, 1e-9);
        assertEquals(2.29448, AppStore.account.longitude, 1e-9);

        canvas.stopLocationTracker();
        System.setProperty("nulaz.gps", "40.41678,-3.70379");
        Thread.sleep(5000L);
        assertEquals(48.85837, AppStore.account.latitude, 1e-9);
        assertEquals(2.29448, AppStore.account.longitude, 1e-9);
    }
}
