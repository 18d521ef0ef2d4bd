package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map's tile numbering and pixel/coordinate conversion, its zoom limits, and GPS tracking, run
 * in the MIDlet started in this JVM (MicroEmulator without a window).
 */
public class MapLocationTest {

    // Amsterdam, Dam square
    private static final double LON = 4.89355;
    /**
     * Dam square sits well inside the Mercator latitude range, so every zoom below gives a finite
     * tile row.
     */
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
        // resetImages derives the tile and pixel offsets from the static zoom and centre, so those
        // are set before each call.
        LocationService map = new LocationService(canvas);
        for (int i = 0; i < expected.length; i++) {
            int zoom = expected[i][0];
            MapRenderer.zoomLevel = zoom;
            MapRenderer.centerLon = LON;
            MapRenderer.centerLat = LAT;
            map.resetImages();
            assertEquals("tile x at zoom " + zoom, expected[i][1], MapRenderer.currentView.x);
            assertEquals("tile y at zoom " + zoom, expected[i][2], MapRenderer.currentView.y);
            // A delta of one pixel absorbs the rounding of the projection.
            assertEquals("pixel x at zoom " + zoom, expected[i][3], LocationService.screenOffsetX, 1);
            assertEquals("pixel y at zoom " + zoom, expected[i][4], LocationService.screenOffsetY, 1);

            // and back from the pixel to the coordinates, within a pixel
            double degreesPerPixel = 360.0 / (128 << zoom);
            // This overwrites the static centre, which the next round of the loop sets again.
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
            // 42 is Canvas.KEY_STAR; without the limit, 20 presses from 12 would reach 32.
            map.keyPressed(42);
        }
        assertEquals(17, MapRenderer.selectedIndex);
        for (int i = 0; i < 20; i++) {
            // 35 is Canvas.KEY_POUND; 20 presses from 17 would otherwise reach -3.
            map.keyPressed(35);
        }
        assertEquals(1, MapRenderer.selectedIndex);
    }

    @Test
    public void nmeaFieldsAreReadFromTheirOwnSentence() {
        // a GSA before the GGA, a GSV and a VTG after it
        MapRegion fix = new MapRegion();
        // The GGA gives position and altitude: 4807.038 is 48 + 7.038 / 60 = 48.1173, and
        // 01131.000 is 11 + 31 / 60 = 11.5166. Speed is the VTG's km/h field, not its 005.5 knots.
        // The satellite count is the GSV's 02, not the GGA's 08.
        assertTrue(NmeaParser.parseSentence("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
                + "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
                + "$GPGSV,1,1,02,04,45,120,40,05,30,200,35*7A\r\n$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*48\r\n", fix));
        assertEquals(48.1173, fix.latitude, 1e-4);
        assertEquals(11.5166, fix.longitude, 1e-4);
        assertEquals("N|E", fix.latHemisphere + "|" + fix.lonHemisphere);
        assertEquals(545.4, fix.altitude, 1e-4);
        assertEquals(10.2, fix.speed, 1e-4);
        assertEquals(2, fix.satellites);
        // an RMC alone, in the next call
        MapRegion rmc = new MapRegion();
        // A fresh MapRegion, so nothing is left over from the block above.
        assertTrue(NmeaParser.parseSentence("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n", rmc));
        assertEquals(48.1173, rmc.latitude, 1e-4);
        assertEquals(11.5166, rmc.longitude, 1e-4);
        assertEquals("N|E", rmc.latHemisphere + "|" + rmc.lonHemisphere);
    }

    @Test
    public void gpsFixMovesAccountOnlyWhileTracking() throws Exception {
        // The fix the tracker is expected to report is taken from this property.
        System.setProperty("nulaz.gps", "48.85837,2.29448");
        // true selects the 2 s update interval
        canvas.locationTracker = new LocationTracker(canvas, true);
        // Up to 10 s, polled every 100 ms; with the 2 s interval several updates fit.
        long end = System.currentTimeMillis() + 10000L;
        while (Math.abs(AppStore.account.latitude - 48.85837) > 1e-9 && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertEquals(48.85837, AppStore.account.latitude, 1e-9);
        assertEquals(2.29448, AppStore.account.longitude, 1e-9);

        canvas.stopLocationTracker();
        System.setProperty("nulaz.gps", "40.41678,-3.70379");
        // 5 s covers more than two 2 s intervals, so a tracker still running would have moved the
        // account to the new property value.
        Thread.sleep(5000L);
        assertEquals(48.85837, AppStore.account.latitude, 1e-9);
        assertEquals(2.29448, AppStore.account.longitude, 1e-9);
    }
}
