/*
 * Checks that AppStore's save and load methods bring settings, the user, items and feeds back
 * intact through record stores held in memory. Before each test, setUp prepares the test device,
 * installs a fresh in-memory store manager, loads language 0 and swaps in empty static tables, so
 * stores from one test never reach the next. Most tests save first, then reset the static fields
 * to other values to act as a new start. They then call the loads in start-sequence order (version
 * check, settings, user, items) and assert that each saved value came back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class AppStoreRecordsTest {

    /**
     * RecordStore reaches its stores through MIDletBridge's emulator; Headless installs one with
     * "--rms memory". Here an emulator that only hands out a fresh in-memory manager.
     */
    static void useMemoryRecordStores() {
        // A new manager on every call, so each test begins with no record stores.
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        // The dynamic proxy answers getRecordStoreManager with the manager and returns null from
        // every other MicroEmulator method.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> "getRecordStoreManager".equals(method.getName()) ? manager : null));
    }

    /** The tables DataLoader makes at start, before anything is loaded into them. */
    static void emptyTables() {
        // Tables are reassigned, not cleared, both in setUp and mid-test, so a later load can only
        // fill them from the record stores.
        AppStore.itemsById = new Hashtable();
        AppStore.itemsCache = new Hashtable();
        AppStore.publicUsersById = new Hashtable();
        AppStore.favouritesById = new Hashtable();
        AppStore.favouriteList = new Vector();
        AppStore.storedFavourites = new Hashtable();
        AppStore.publicLocationsById = new Hashtable();
        AppStore.enabledFeedIds = new Hashtable();
        AppStore.chatsById = new Hashtable();
        AppStore.unreadChatIds = new Vector();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        useMemoryRecordStores();
        Resources.loadLanguage(0);
        emptyTables();
        // The account's position and description travel in the settings and user records, so each
        // test starts with an empty account.
        AppStore.account = new Waypoint("");
    }

    @Test
    public void settingsUserAndItemsComeBackFromTheRecordStores() throws Exception {
        AppStore.locationApiPresent = true;
        AppStore.gpsIntervalIndex = 3;
        AppStore.itemsPerRequest = 40;
        AppStore.bytesSent = 11;
        AppStore.bytesReceived = 22;
        AppStore.bytesTotal = 33;
        AppStore.showFriends = true;
        AppStore.showOthers = false;
        AppStore.showSaved[2] = true;
        AppStore.showPublic[4] = false;
        AppStore.mapSettingsVersion = 7;
        AppStore.vibrationEnabled = false;
        AppStore.startScreen = 1;
        AppStore.sortMode = 1;
        AppStore.account.latitude = 51.5;
        AppStore.account.longitude = -0.12;
        AppStore.enabledFeedIds.put(new Integer(5), new Integer(5));
        AppStore.enabledFeedIds.put(new Integer(9), new Integer(9));
        // The version is written before the settings so that isVersionCurrent reports true on the
        // simulated restart.
        AppStore.saveVersion();
        AppStore.saveSettings();

        AppStore.userName = "anna";
        AppStore.password = "secret";
        AppStore.rememberPassword = true;
        AppStore.account.description = "out for lunch";
        AppStore.saveUser();

        Waypoint friend = new Waypoint(new Integer(12), "bob", 1);
        friend.description = "hi";
        friend.birthDate = new java.util.Date();
        friend.gender = 2;
        AppStore.itemsCache.put(friend.id, friend);
        ItemData favourite = new ItemData(new Integer(30), "Cafe", 51.51, -0.13, 3);
        favourite.description = "coffee";
        favourite.category = 4;
        favourite.flagged = true;
        AppStore.storedFavourites.put(favourite.id, favourite);
        // With true, saveItems writes both the cached friend and the stored favourite into the
        // items store.
        AppStore.saveItems(true);

        // a new start: defaults again, then the start sequence's loads
        AppStore.gpsIntervalIndex = 0;
        // Each reset value differs from the saved one, for example 25 against 40, so every later
        // assertion can pass only if a load restored it.
        AppStore.itemsPerRequest = 25;
        AppStore.bytesSent = AppStore.bytesReceived = AppStore.bytesTotal = 0;
        AppStore.showFriends = false;
        AppStore.showOthers = true;
        AppStore.showSaved[2] = false;
        AppStore.showPublic[4] = true;
        AppStore.mapSettingsVersion = 0;
        AppStore.vibrationEnabled = true;
        AppStore.startScreen = 3;
        AppStore.sortMode = 0;
        AppStore.userName = AppStore.password = "";
        emptyTables();
        AppStore.account = new Waypoint("");

        // loadSettings, loadUser and loadItems each return true here because they found a record
        // written above.
        assertTrue(AppStore.isVersionCurrent());
        assertTrue(AppStore.loadSettings());
        // Latitude is checked before loadUser runs, showing that the settings record alone
        // restores the position.
        assertEquals(51.5, AppStore.account.latitude, 0);
        assertTrue(AppStore.loadUser());
        assertTrue(AppStore.loadItems());

        assertEquals(3, AppStore.gpsIntervalIndex);
        assertEquals(40, AppStore.itemsPerRequest);
        assertArrayEquals(new int[] {11, 22, 33}, new int[] {AppStore.bytesSent, AppStore.bytesReceived, AppStore.bytesTotal});
        assertTrue(AppStore.showFriends);
        assertFalse(AppStore.showOthers);
        assertTrue(AppStore.showSaved[2]);
        assertFalse(AppStore.showPublic[4]);
        assertEquals(7, AppStore.mapSettingsVersion);
        assertFalse(AppStore.vibrationEnabled);
        assertEquals(1, AppStore.startScreen);
        assertEquals(1, AppStore.sortMode);
        // loadSettings also raises feedSelectionLoaded when it reads back the enabled feed ids.
        assertTrue(AppStore.feedSelectionLoaded);
        assertEquals(Arrays.asList(new Integer(5), new Integer(9)), sorted(AppStore.enabledFeedIds));

        assertEquals("anna", AppStore.userName);
        assertEquals("secret", AppStore.password);
        assertEquals("out for lunch", AppStore.account.description);

        Waypoint loadedFriend = (Waypoint) AppStore.itemsById.get(new Integer(12));
        assertEquals("bob", loadedFriend.name);
        assertEquals(1, loadedFriend.type);
        assertEquals(2, loadedFriend.gender);
        // Loading the friend also places it among the visible items, not only in itemsById.
        assertTrue(AppStore.visibleItems.contains(loadedFriend));
        ItemData loadedFavourite = (ItemData) AppStore.favouritesById.get(new Integer(30));
        assertEquals("Cafe", loadedFavourite.name);
        assertEquals(4, loadedFavourite.category);
        assertTrue(loadedFavourite.flagged);
        // One favourite saved ends up in all three places: favouritesById, favouriteList and
        // storedFavourites.
        assertEquals(1, AppStore.favouriteList.size());
        assertTrue(AppStore.storedFavourites.containsKey(new Integer(30)));
    }

    @Test
    public void itemsOfAnotherUserAreDropped() {
        // Items are saved under "anna" and loaded under "carl"; loadItems then returns false,
        // leaves itemsById empty and deletes the items store.
        AppStore.userName = "anna";
        Waypoint friend = new Waypoint(new Integer(12), "bob", 1);
        friend.description = "";
        friend.birthDate = new java.util.Date();
        AppStore.itemsCache.put(friend.id, friend);
        AppStore.saveItems(true);

        AppStore.userName = "carl";
        emptyTables();
        assertFalse(AppStore.loadItems());
        assertTrue(AppStore.itemsById.isEmpty());
        // listRecordStores may return null when no store exists at all, which the assertion
        // accepts.
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || !Arrays.asList(stores).contains("Nulaz_ITEMS"));
    }

    @Test
    public void categoriesLoadedFromTheStoreAreSavedInPlace() throws Exception {
        // The filter menu is built on top of the layout constants and images before any feed list
        // is saved or loaded.
        LayoutConstants.init();
        Images.loadImages();
        AppStore.buildFilterMenu();
        AppStore.userName = "anna";
        AppStore.feeds = new Vector();
        AppStore.feeds.addElement(new PersistentListItem(new Integer(7), 1, "Museums", "museums"));
        AppStore.saveFeedList(true);

        // a new start loads them; a change of the selection saves them again
        AppStore.buildFilterMenu();
        assertTrue(AppStore.loadFeeds());
        // After a save and a load, this second save still leaves 2 records. The second save
        // therefore rewrote the records of the first rather than appending new ones.
        AppStore.saveFeedList(false);
        RecordStore store = RecordStore.openRecordStore("Nulaz_FEEDS", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void versionMismatchResetsTheSettings() throws Exception {
        AppStore.itemsPerRequest = 40;
        AppStore.saveSettings();
        // A second record holding a different version string is added to the version store, so
        // isVersionCurrent returns false.
        RecordStore version = RecordStore.openRecordStore("Nulaz_VERSION", true);
        byte[] old = "RSv11".getBytes();
        version.addRecord(old, 0, old.length);
        version.closeRecordStore();

        // the start sequence (StartupLoader)
        assertFalse(AppStore.isVersionCurrent());
        // The start sequence on a mismatch deletes the settings first and then writes the current
        // version.
        AppStore.deleteSettings();
        AppStore.saveVersion();

        assertTrue(AppStore.isVersionCurrent());
        AppStore.itemsPerRequest = 25;
        // With the settings deleted, loadSettings finds no record and returns false, leaving
        // itemsPerRequest at 25 instead of the 40 saved earlier.
        assertFalse(AppStore.loadSettings());
        assertEquals(25, AppStore.itemsPerRequest);
    }

    /**
     * Hashtable key order is unspecified, so the keys are sorted to compare them stably against
     * [5, 9].
     */
    private static java.util.List sorted(Hashtable table) {
        java.util.List keys = new java.util.ArrayList(table.keySet());
        java.util.Collections.sort(keys);
        return keys;
    }
}
