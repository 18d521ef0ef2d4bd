package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The map and location jobs (the map with its markers and tile cache, pan, zoom and select, go
 * to, my own location by hand, by cell id and by GPS), worked in the MIDlet started in this JVM
 * against the backend stand-in; other users "on other phones" work through plain HTTP calls.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    private static final String PASSWORD = "secret1";
    // Amsterdam, Dam square
    private static final double LAT = 52.37287;
    private static final double LON = 4.89355;

    @BeforeClass
    public static void startApp() throws Exception {
        // no advert: the banner would take the first 5 or FIRE on the map
        System.setProperty("backend.advert", "");
        // the phone's cell, read once at start
        System.setProperty("com.nokia.mid.countrycode", "204");
        System.setProperty("com.nokia.mid.networkid", "8 (KPN)");
        System.setProperty("com.nokia.mid.lac", "1234");
        System.setProperty("com.nokia.mid.cellid", "5678");
        System.setProperty("com.nokia.mid.networksignal", "3 (-80 dBm)");
        AppRunner.start(true);
    }

    private static String[] phone(String name, double lat, double lon) throws Exception {
        return AppRunner.phone(name, PASSWORD, lat, lon);
    }

    /** Logs the app in as a fresh user standing at the Dam, past the first-run disclaimer, on the desktop. */
    private static MainCanvas login(String name) throws Exception {
        return login(name, LAT, LON);
    }

    private static MainCanvas login(String name, double lat, double lon) throws Exception {
        phone(name, lat, lon);
        MainCanvas app = AppRunner.login(name, PASSWORD);
        app.closeAlert();
        // the app keeps the last user's position across logins in one run: set mine
        app.onLocation(lat, lon);
        return app;
    }

    /** The desktop's first cell opens the map. */
    private static LocationService openMap(MainCanvas app) throws Exception {
        app.switchScreen((short) 9);
        AppRunner.key(-5);
        AppRunner.waitFor(() -> app.screenId == 6 && LocationService.isRunning);
        // m centres on me
        AppRunner.key('m');
        AppRunner.waitFor(() -> Math.abs(MapRenderer.centerLat - AppStore.account.latitude) < 360.0 / (128 << MapRenderer.zoomLevel)
                && Math.abs(MapRenderer.centerLon - AppStore.account.longitude) < 360.0 / (128 << MapRenderer.zoomLevel));
        return app.map;
    }

    /** Waits for the app to hold my favourite of that name (the map loads them near its centre). */
    private static void favourite(String name) throws Exception {
        AppRunner.waitFor(() -> {
            for (java.util.Enumeration e = AppStore.favouritesById.elements(); e.hasMoreElements();) {
                if (name.equals(((MapObject) e.nextElement()).name)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static MapObject marker(String name) {
        for (int i = 0; i < MapRenderer.visibleObjects.size(); i++) {
            MapObject object = (MapObject) MapRenderer.visibleObjects.elementAt(i);
            if (name.equals(object.name)) {
                return object;
            }
        }
        return null;
    }

    private static int tilesStored() {
        try {
            RecordStore store = RecordStore.openRecordStore("Nulaz_TILES", false);
            int tiles = 0;
            for (int id = 1; id <= store.getNextRecordID(); id++) {
                try {
                    tiles += LocationService.loadTile(id, store).image != null ? 1 : 0;
                } catch (Exception e) {
                    // a deleted record
                }
            }
            store.closeRecordStore();
            return tiles;
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void mapShowsTilesMeFriendsPeopleAndLocationsAndCachesTiles() throws Exception {
        MainCanvas app = login("mapviewer");
        String[] buddy = phone("mapbuddy", LAT + 0.001, LON + 0.001);
        AppRunner.befriend(buddy);
        phone("mapstranger", LAT - 0.001, LON);
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + buddy[1] + "&n=Mapcafe&i=&a=" + (LAT + 0.002) + "&o=" + LON + "&pb=1&ci=1");
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + AppStore.sessionId + "&n=Maphome&i=&a=" + LAT + "&o="
                + (LON + 0.002) + "&pb=0&ci=2");
        openMap(app);
        AppRunner.waitFor(() -> marker("mapbuddy") != null && marker("mapstranger") != null
                && marker("Mapcafe") != null && marker("Maphome") != null);
        assertEquals(1, marker("mapbuddy").type);
        assertEquals(2, marker("mapstranger").type);
        assertEquals(4, marker("Mapcafe").type);
        assertEquals(3, marker("Maphome").type);
        assertTrue(MapRenderer.visibleObjects.contains(AppStore.account));
        // the map's soft keys read whole: Menu and Back
        assertTrue(AppRunner.softKeyWhole(g -> MapRenderer.drawLabels(g, false, false), Resources.mapSoftKeys[0]));
        assertTrue(AppRunner.softKeyWhole(g -> MapRenderer.drawLabels(g, false, false), Resources.mapSoftKeys[1]));
        // the tiles come from the stand-in, and the nine around me are kept in the tile store
        AppRunner.waitFor(() -> LocationService.imageCache.size() >= 9);
        AppRunner.waitFor(() -> tilesStored() == 9);
    }

    @Test
    public void mapTileAnswersGoToTheTilesAskedFor() throws Exception {
        // a loaded tile between two that are not, far from the other tests' map
        Tile[] tiles = {new Tile(5, 5, 17), new Tile(6, 5, 17), new Tile(7, 5, 17)};
        byte[] kept = new byte[1];
        tiles[1].data = kept;
        tiles[1].loaded = true;
        new TileDownloader(MainCanvas.instance, MainCanvas.instance.connectionGuard, tiles, 3).run();
        assertTrue(tiles[0].loaded && tiles[2].loaded);
        assertTrue(tiles[1].data == kept);
    }

    /** Opens the map's option menu with the left soft key and takes its row. */
    private static void menu(MainCanvas app, int row) throws Exception {
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        for (int i = 0; i < row; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
    }

    /** Holds a digit key on the map for the time. */
    private static void hold(int keyCode, long millis) throws Exception {
        AppRunner.display().keyPressed(keyCode);
        Thread.sleep(millis);
        AppRunner.display().keyReleased(keyCode);
        Thread.sleep(200L);
    }

    private static String alertText(MainCanvas app) throws Exception {
        java.lang.reflect.Field message = BuddyListForm.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(app.alertScreen);
    }

    @Test
    public void panZoomCentreSelectAndMenu() throws Exception {
        // alone in the east of the town, with a favourite 40 m away: one spot at zoom 12, apart at 16
        MainCanvas app = login("mappanner", 52.36, 4.94);
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + AppStore.sessionId + "&n=Panplace&i=&a=52.36&o=4.9406&pb=0&ci=2");
        openMap(app);
        AppRunner.waitFor(() -> MapRenderer.visibleObjects.contains(AppStore.account));
        // 6 pans east; 5 on empty ground asks to save a location there
        hold(Canvas.KEY_NUM6, 1000L);
        assertTrue(MapRenderer.centerLon > 4.95);
        AppRunner.waitFor(() -> MapRenderer.nearbyObjects.isEmpty());
        AppRunner.key(Canvas.KEY_NUM5);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyListForm);
        assertEquals(MapRenderer.centerLon, ((MapObject) AppStore.currentLocation).longitude, 1e-9);
        AppRunner.key(-7);
        // m centres on me, and 5 on my favourite and me opens the picker
        AppRunner.key('m');
        AppRunner.waitFor(() -> Math.abs(MapRenderer.centerLon - 4.94) < 360.0 / (128 << 12) && MapRenderer.nearbyObjects.size() == 2);
        AppRunner.key(Canvas.KEY_NUM5);
        AppRunner.waitFor(() -> app.subScreen instanceof ChoiceScreen && ((ChoiceScreen) app.subScreen).itemCount > 0);
        // its first row zooms in, centred on the first object
        String shown = AppRunner.shownText(app.subScreen::paint);
        assertTrue(shown, shown.contains(" Zoom in Me "));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> MapRenderer.zoomLevel == 16);
        AppRunner.key('m');
        AppRunner.waitFor(() -> MapRenderer.nearbyObjects.size() == 1);
        AppRunner.key(Canvas.KEY_NUM5);
        AppRunner.waitFor(() -> app.subScreen instanceof TabbedMenuScreen && AppStore.currentItem == AppStore.account);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> app.subScreen == null);
        // * selects level 17, applied after the 2 s delay
        AppRunner.key(Canvas.KEY_STAR);
        Thread.sleep(1000L);
        assertEquals(16, MapRenderer.zoomLevel);
        AppRunner.waitFor(() -> MapRenderer.zoomLevel == 17);
        // the menu's first row shows the zoom slider and rows 3-5 name their actions; row 6 opens the map filter
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        java.lang.reflect.Field labels = OptionList.class.getDeclaredField("itemLabels");
        labels.setAccessible(true);
        assertEquals("Zoom", ((String[]) labels.get(app.popup))[0]);
        assertEquals("[Search, Set my location here, Save location here]",
                java.util.Arrays.toString(java.util.Arrays.copyOfRange((String[]) labels.get(app.popup), 3, 6)));
        for (int i = 0; i < 6; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.subScreen instanceof FilterMenu);
    }

    /** Opens "Go to" (menu row 1, or 2 for friends) and takes the row of that name from the picker. */
    private static void goTo(MainCanvas app, int menuRow, String name) throws Exception {
        menu(app, menuRow);
        // a list counts its rows when it is first drawn: keys wait for that
        AppRunner.waitFor(() -> app.subScreen instanceof ChoiceScreen && ((ChoiceScreen) app.subScreen).itemCount > 0);
        java.lang.reflect.Field rows = ChoiceScreen.class.getDeclaredField("items3");
        rows.setAccessible(true);
        java.util.Vector items = (java.util.Vector) rows.get(app.subScreen);
        for (int i = 0; i < items.size() && !name.equals(((MapObject) items.elementAt(i)).name); i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        // the row shows its name right of its icon; "Go to" starts with me, as Me, and the address form's row
        String shown = AppRunner.shownText(app.subScreen::paint);
        assertTrue(shown, shown.contains(name.equals(AppStore.account.name) ? "Me" : name)
                && (menuRow != 1 || shown.contains(" Me Enter an address ")));
        AppRunner.key(-6);
    }

    /** Goes to the address through the "Go to" form; returns the text of the alert that answers. */
    private static String address(MainCanvas app, String street, String city) throws Exception {
        goTo(app, 1, Resources.enterAddressLabel);
        AppRunner.waitFor(() -> app.formScreen instanceof ServerLocationCommand);
        AppRunner.type(0, street);
        AppRunner.type(2, city);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.alertScreen != null);
        String text = alertText(app);
        AppRunner.key(-7);
        return text;
    }

    private static void assertCentre(double lat, double lon) throws Exception {
        double pixel = 360.0 / (128 << MapRenderer.zoomLevel);
        AppRunner.waitFor(() -> Math.abs(MapRenderer.centerLat - lat) < pixel && Math.abs(MapRenderer.centerLon - lon) < pixel);
    }

    @Test
    public void goToMeAnAddressALocationAndAFriend() throws Exception {
        String[] me = phone("mapgoer", LAT, LON);
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + me[1] + "&n=Gotoplace&i=&a=52.36&o=4.86&pb=0&ci=2");
        MainCanvas app = login("mapgoer");
        String[] buddy = phone("mapgoerbuddy", 52.38, 4.90);
        AppRunner.befriend(buddy);
        openMap(app);
        // the stand-in knows Damrak 1 in Amsterdam; an unknown address shows the error
        address(app, "Damrak 1", "Amsterdam");
        assertCentre(52.37631, 4.89738);
        assertEquals(Resources.unknownError, address(app, "Nowhere 9", "Atlantis"));
        assertCentre(52.37631, 4.89738);
        favourite("Gotoplace");
        goTo(app, 1, "Gotoplace");
        assertCentre(52.36, 4.86);
        goTo(app, 1, "mapgoer");
        assertCentre(LAT, LON);
        AppRunner.waitFor(() -> AppStore.visibleItems != null && AppStore.visibleItems.size() > 0);
        goTo(app, 2, "mapgoerbuddy");
        assertCentre(52.38, 4.90);
    }

    @Test
    public void setMyLocationByHandAtTheMapCentreAndAtAnItem() throws Exception {
        String[] me = phone("mapsetter", LAT, LON);
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + me[1] + "&n=Setplace&i=&a=52.38&o=4.92&pb=2&ci=1");
        MainCanvas app = login("mapsetter");
        autoLocation(app, 4);
        String[] buddy = phone("mapsetterbuddy", LAT, LON);
        AppRunner.befriend(buddy);
        openMap(app);
        hold(Canvas.KEY_NUM6, 1000L);
        // with cell-id positioning on, it first asks whether to turn that off: yes
        menu(app, 4);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyListForm);
        String shown = AppRunner.shownText(app.alertScreen::paint);
        assertTrue(shown, shown.startsWith("Automatic location Automatic location is on. "));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> !AppStore.cellPositioning);
        double lon = MapRenderer.centerLon;
        AppRunner.waitFor(() -> AppRunner.post("users/get_friends", "PHPSESSID=" + buddy[1] + "&a=0&o=0&am=10&p=0")
                .contains("\"o\":\"" + lon + "\""));
        favourite("Setplace");
        goTo(app, 1, "Setplace");
        assertCentre(52.38, 4.92);
        AppRunner.waitFor(() -> MapRenderer.nearbyObjects.size() == 1);
        AppRunner.key(Canvas.KEY_NUM5);
        AppRunner.waitFor(() -> app.subScreen instanceof TabbedMenuScreen);
        // the location's menu: its last row checks in there
        assertEquals("Setplace", AppStore.currentItem.name);
        menu(app, 4);
        AppRunner.waitFor(() -> AppStore.account.latitude == 52.38 && AppStore.account.longitude == 4.92);
        AppRunner.waitFor(() -> AppRunner.post("users/get_friends", "PHPSESSID=" + buddy[1] + "&a=0&o=0&am=10&p=0")
                .contains("\"a\":\"52.38\",\"o\":\"4.92\""));
    }

    /** Opens the auto-localisation settings (113) and takes the row. */
    private static void autoLocation(MainCanvas app, int row) throws Exception {
        app.switchScreen((short) 113);
        // a list counts its rows when it is first drawn: keys wait for that
        AppRunner.waitFor(() -> app.subScreen instanceof StatusScreen && ((StatusScreen) app.subScreen).itemCount > 0);
        StatusScreen settings = (StatusScreen) app.subScreen;
        for (int i = 0; i < 6 && settings.selectedIndex != row; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        assertEquals(row, settings.selectedIndex);
        AppRunner.key(-6);
        AppRunner.key(-7);
    }

    @Test
    public void cellIdMovesMeWhileAutoLocationIsOn() throws Exception {
        MainCanvas app = login("mapcell");
        autoLocation(app, 5);
        assertFalse(AppStore.cellPositioning);
        // a phone with GPS in the same cell tells the server where the cell is
        AppRunner.post("utils/cell_id_server", "mcc=204&mnc=8&lac=1234&cellid=5678&cellstr=80&a=52.35&o=4.95");
        double lat = AppStore.account.latitude;
        PollTask.pollNow = true;
        Thread.sleep(3000L);
        assertEquals(lat, AppStore.account.latitude, 1e-9);
        autoLocation(app, 4);
        AppRunner.waitFor(() -> AppStore.account.latitude == 52.35 && AppStore.account.longitude == 4.95);
        autoLocation(app, 5);
    }

    @Test
    public void gpsFixesMoveMeAtTheChosenFrequencyAndStopWhilePaused() throws Exception {
        MainCanvas app = login("mapgps");
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("nulaz.gps", "52.34,4.91");
        // startApp finds the location API after a pause
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        midlet.startApp();
        assertTrue(AppStore.locationApiPresent);
        autoLocation(app, 1);
        AppRunner.waitFor(() -> AppStore.account.latitude == 52.34 && AppStore.account.longitude == 4.91);
        // the GPS frequency: by interval, one step up to 2 s
        app.switchScreen((short) 118);
        AppRunner.waitFor(() -> app.subScreen instanceof GpsFrequencyItem && ((GpsFrequencyItem) app.subScreen).itemCount > 0);
        AppRunner.key(app.getKeyCode(Canvas.DOWN));
        AppRunner.key(-6);
        AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        AppRunner.key(-7);
        java.lang.reflect.Field interval = LocationTracker.class.getDeclaredField("currentInterval");
        interval.setAccessible(true);
        assertEquals(2, interval.get(app.locationTracker));
        // the phone has one GPS: the fixes come at the new interval only
        AppRunner.waitFor(() -> gpsThreads() == 1);
        // paused, the tracker stops; resumed, it starts again
        midlet.pauseApp();
        System.setProperty("nulaz.gps", "52.33,4.92");
        Thread.sleep(3000L);
        assertEquals(52.34, AppStore.account.latitude, 1e-9);
        midlet.startApp();
        AppRunner.waitFor(() -> AppStore.account.latitude == 52.33 && AppStore.account.longitude == 4.92);
        // GPS off: no more fixes move me
        autoLocation(app, 2);
        double lat = AppStore.account.latitude;
        System.setProperty("nulaz.gps", "52.32,4.93");
        Thread.sleep(3000L);
        assertEquals(lat, AppStore.account.latitude, 1e-9);
    }

    /** The GPS threads that hand fixes to a listener now. */
    private static long gpsThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "nulaz.gps".equals(t.getName())).count();
    }
}
