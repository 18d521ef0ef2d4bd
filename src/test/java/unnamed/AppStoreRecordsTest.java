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
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> "getRecordStoreManager".equals(method.getName()) ? manager : null));
    }

    /** The tables DataLoader makes at start, before anything is loaded into them. */
    static void emptyTables() {
        AppStore.itemsById = new Hashtable();
        AppStore.itemsCache = new Hashtable();
        AppStore.categories = new Hashtable();
        AppStore.feedsById = new Hashtable();
        AppStore.feedList = new Vector();
        AppStore.feedCache = new Hashtable();
        AppStore.feedMap = new Hashtable();
        AppStore.readIds = new Hashtable();
        AppStore.locationItems = new Hashtable();
        AppStore.nearbyItems = new Vector();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        useMemoryRecordStores();
        Resources.loadLanguage(0);
        emptyTables();
        AppStore.account = new Waypoint("");
    }

    @Test
    public void settingsUserAndItemsComeBackFromTheRecordStores() throws Exception {
        AppStore.useTimeLimit = true;
        AppStore.timeoutIndex = 3;
        AppStore.textSize = 40;
        AppStore.refreshInterval = 11;
        AppStore.unreadCount = 22;
        AppStore.version = 33;
        AppStore.showMap = true;
        AppStore.showList = false;
        AppStore.hiddenMask[2] = true;
        AppStore.visibleMask[4] = false;
        AppStore.tabIndex = 7;
        AppStore.enabled = false;
        AppStore.fontSize = 1;
        AppStore.sortMode = 1;
        AppStore.account.latitude = 51.5;
        AppStore.account.longitude = -0.12;
        AppStore.readIds.put(new Integer(5), new Integer(5));
        AppStore.readIds.put(new Integer(9), new Integer(9));
        AppStore.saveVersion();
        AppStore.saveSettings();

        AppStore.userId = "anna";
        AppStore.password = "secret";
        AppStore.hasUserName = true;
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
        AppStore.feedCache.put(favourite.id, favourite);
        AppStore.saveItems(true);

        // a new start: defaults again, then the start sequence's loads
        AppStore.timeoutIndex = 0;
        AppStore.textSize = 25;
        AppStore.refreshInterval = AppStore.unreadCount = AppStore.version = 0;
        AppStore.showMap = false;
        AppStore.showList = true;
        AppStore.hiddenMask[2] = false;
        AppStore.visibleMask[4] = true;
        AppStore.tabIndex = 0;
        AppStore.enabled = true;
        AppStore.fontSize = 3;
        AppStore.sortMode = 0;
        AppStore.userId = AppStore.password = "";
        emptyTables();
        AppStore.account = new Waypoint("");

        assertTrue(AppStore.isVersionCurrent());
        assertTrue(AppStore.loadSettings());
        assertEquals(51.5, AppStore.account.latitude, 0);
        assertTrue(AppStore.loadUser());
        assertTrue(AppStore.loadItems());

        assertEquals(3, AppStore.timeoutIndex);
        assertEquals(40, AppStore.textSize);
        assertArrayEquals(new int[] {11, 22, 33}, new int[] {AppStore.refreshInterval, AppStore.unreadCount, AppStore.version});
        assertTrue(AppStore.showMap);
        assertFalse(AppStore.showList);
        assertTrue(AppStore.hiddenMask[2]);
        assertFalse(AppStore.visibleMask[4]);
        assertEquals(7, AppStore.tabIndex);
        assertFalse(AppStore.enabled);
        assertEquals(1, AppStore.fontSize);
        assertEquals(1, AppStore.sortMode);
        assertTrue(AppStore.feedSelectionLoaded);
        assertEquals(Arrays.asList(new Integer(5), new Integer(9)), sorted(AppStore.readIds));

        assertEquals("anna", AppStore.userId);
        assertEquals("secret", AppStore.password);
        assertEquals("out for lunch", AppStore.account.description);

        Waypoint loadedFriend = (Waypoint) AppStore.itemsById.get(new Integer(12));
        assertEquals("bob", loadedFriend.name);
        assertEquals(1, loadedFriend.type);
        assertEquals(2, loadedFriend.gender);
        assertTrue(AppStore.visibleItems.contains(loadedFriend));
        ItemData loadedFavourite = (ItemData) AppStore.feedsById.get(new Integer(30));
        assertEquals("Cafe", loadedFavourite.name);
        assertEquals(4, loadedFavourite.category);
        assertTrue(loadedFavourite.flagged);
        assertEquals(1, AppStore.feedList.size());
        assertTrue(AppStore.feedCache.containsKey(new Integer(30)));
    }

    @Test
    public void itemsOfAnotherUserAreDropped() {
        AppStore.userId = "anna";
        Waypoint friend = new Waypoint(new Integer(12), "bob", 1);
        friend.description = "";
        friend.birthDate = new java.util.Date();
        AppStore.itemsCache.put(friend.id, friend);
        AppStore.saveItems(true);

        AppStore.userId = "carl";
        emptyTables();
        assertFalse(AppStore.loadItems());
        assertTrue(AppStore.itemsById.isEmpty());
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || !Arrays.asList(stores).contains("Nulaz_ITEMS"));
    }

    @Test
    public void categoriesLoadedFromTheStoreAreSavedInPlace() throws Exception {
        LayoutConstants.init();
        Images.loadImages();
        AppStore.buildFilterMenu();
        AppStore.userId = "anna";
        AppStore.feeds = new Vector();
        AppStore.feeds.addElement(new PersistentListItem(new Integer(7), 1, "Museums", "museums"));
        AppStore.saveFeedList(true);

        // a new start loads them; a change of the selection saves them again
        AppStore.buildFilterMenu();
        assertTrue(AppStore.loadFeeds());
        AppStore.saveFeedList(false);
        RecordStore store = RecordStore.openRecordStore("Nulaz_FEEDS", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void versionMismatchResetsTheSettings() throws Exception {
        AppStore.textSize = 40;
        AppStore.saveSettings();
        RecordStore version = RecordStore.openRecordStore("Nulaz_VERSION", true);
        byte[] old = "RSv11".getBytes();
        version.addRecord(old, 0, old.length);
        version.closeRecordStore();

        // the start sequence (StartupLoader)
        assertFalse(AppStore.isVersionCurrent());
        AppStore.deleteSettings();
        AppStore.saveVersion();

        assertTrue(AppStore.isVersionCurrent());
        AppStore.textSize = 25;
        assertFalse(AppStore.loadSettings());
        assertEquals(25, AppStore.textSize);
    }

    private static java.util.List sorted(Hashtable table) {
        java.util.List keys = new java.util.ArrayList(table.keySet());
        java.util.Collections.sort(keys);
        return keys;
    }
}
