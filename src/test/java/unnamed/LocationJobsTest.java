package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The location jobs (locations screen, new locations, favourites, editing, detail, map filter),
 * worked in the MIDlet started in this JVM against the backend stand-in.
 */
public class LocationJobsTest {

    private static final String USER = "placesuser";
    private static final String PASSWORD = "secret1";

    private static MainCanvas app;

    @BeforeClass
    public static void logIn() throws Exception {
        // One login serves every test in the class, so the tests share the app, its session and
        // AppStore's static state; a test that changes shared state puts it back in a finally
        // block.
        app = AppRunner.login(USER, PASSWORD);
    }

    /** Makes a location of the app user on the server; returns its id. */
    private static Integer place(String name, double lat, double lon, int visibility) throws Exception {
        // The name goes into the form body as it is, so names used here hold no '&', '=' or other
        // characters that form encoding would change.
        JsonObject made = new JsonObject(AppRunner.post("locations/add_user_location", "PHPSESSID=" + AppStore.sessionId
                + "&n=" + name + "&i=&a=" + lat + "&o=" + lon + "&pb=" + visibility + "&ci=1"));
        // The server answers with the new location's id under "li".
        return (Integer) made.get("li");
    }

    /** The app user's own favourites on the server, as the text of the answer. */
    private static String favourites() {
        // Only the first page (p=0) of up to 50 rows (am=50) is returned, so a check on this text
        // only sees a favourite while the user has no more than 50.
        return AppRunner.post("locations/get_favorites", "PHPSESSID=" + AppStore.sessionId + "&a=0&o=0&am=50&p=0&f=");
    }

    /** The map settings the server holds for the user, from a fresh login: {ts, pp, cts, rss}. */
    private static JsonObject mapSettings() throws Exception {
        // Each call logs in again, so it reads what the server stored, not the app's copy; element
        // 3 of the login answer holds the map settings.
        return new JsonArray(AppRunner.post("login", "un=" + USER + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10")).getJSONObject(3);
    }

    /** The feed ids the server holds in the user's map settings, as ",id,id,". */
    private static String savedFeeds() {
        try {
            // Commas on both ends make contains(",id,") match whole ids only: "12,3" becomes
            // ",12,3,", which holds ",3," but not ",2,".
            return "," + mapSettings().getString("rss").trim() + ",";
        } catch (Exception e) {
            // An empty string has length 0, and ",," from an empty rss has length 2, so the
            // callers' length() > 2 checks keep waiting instead of passing on a failed or empty
            // read.
            return "";
        }
    }

    /** The text of the alert shown now. */
    private static String alertText() throws Exception {
        // The alert must be a BuddyListForm; get() throws IllegalArgumentException on any other
        // object.
        Field message = BuddyListForm.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(app.alertScreen);
    }

    /** The public location of that name, as the app loads the public locations nearby. */
    private static ItemData publicPlace(String name) throws Exception {
        ItemData[] found = new ItemData[1];
        // The public locations are loaded again on every try until the name shows; if two places
        // share the name, the last one enumerated wins.
        AppRunner.waitFor(() -> {
            ServerApi.loadPublicLocations(52.37, 4.89);
            for (Enumeration e = AppStore.publicLocationsById.elements(); e.hasMoreElements();) {
                ItemData item = (ItemData) e.nextElement();
                if (item.name.equals(name)) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The Locations screen (3), opened from under any alert, on that tab. */
    private static SettingsMenu locations(int tab) {
        // The tab is set before the switch so the new screen opens on it.
        AppStore.settingsMenuTab = (short) tab;
        app.closeAlert();
        app.switchScreen((short) 3);
        return (SettingsMenu) app.mainScreen;
    }

    /** Whether a row of the list has that name. */
    private static boolean listed(Vector items, String name) {
        // A null list counts as having no rows.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (name.equals(((MapObject) items.elementAt(i)).name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void locationsScreenPagesFavouritesShowsPublicPlacesAndSavesFeedToggles() throws Exception {
        for (String name : new String[] {"Home", "Gym", "Office"}) {
            place(name, 52.37, 4.89, 0);
        }
        short itemsPerRequest = AppStore.itemsPerRequest;
        // With two rows a page, the three places made above fill more than one page of favourites;
        // the old value is restored in finally.
        AppStore.itemsPerRequest = 2;
        try {
            // Back to page 0 with a forced reload, whatever an earlier test left.
            SettingsMenu.pageIndex = 0;
            SettingsMenu.needsInit = true;
            SettingsMenu screen = locations(0);
            // The app's own position goes into the request, so the server pages these calls the
            // same way as the app's.
            String position = "&a=" + ((Waypoint) AppStore.account).latitude + "&o=" + ((Waypoint) AppStore.account).longitude;
            JsonArray first = new JsonArray(AppRunner.post("locations/get_favorites", "PHPSESSID=" + AppStore.sessionId + position + "&am=2&p=0&f="));
            // Element 3 of the answer is the page count, element 0 the rows on the page, and
            // element 1 a row with its name under "n".
            int pages = first.getInt(3);
            AppRunner.waitFor(() -> !screen.tabs[0].loading && AppStore.favouritesPageCount == pages && AppStore.favouriteList.size() == 2);
            // key 3 from the first page: the last page, as the server pages the favourites
            JsonArray last = new JsonArray(AppRunner.post("locations/get_favorites", "PHPSESSID=" + AppStore.sessionId + position
                    + "&am=2&p=" + (pages - 1) + "&f="));
            String lastName = last.getJSONObject(1).getString("n");
            AppRunner.key(Canvas.KEY_NUM3);
            // mode holds the page index and is set at once, before the page arrives.
            assertEquals(pages - 1, screen.tabs[0].mode);
            AppRunner.waitFor(() -> !screen.tabs[0].loading && listed(AppStore.favouriteList, lastName));
            assertEquals(last.getInt(0), AppStore.favouriteList.size());
            // fire on the page rows turns the page as keys 9 and 3 do: "Next page >>" from the
            // last page to the first, "<< Previous page" back to the last
            String firstName = first.getJSONObject(1).getString("n");
            for (String row : new String[] {Resources.lastPageNextLabel, Resources.firstPagePreviousLabel}) {
                ItemList list = screen.tabs[0];
                // At most itemCount presses, so a label that never comes up cannot keep the loop
                // going forever.
                for (int i = 0; i < list.itemCount && !row.equals(((MapObject) list.items.elementAt(list.selectedIndex)).name); i++) {
                    AppRunner.key(app.getKeyCode(Canvas.DOWN));
                }
                // the advert banner takes a fire that comes while it shows: pressed again then
                int mode = list.mode;
                // At most three presses, stopping as soon as the page changes or a load starts, so
                // one page turn is never pressed twice.
                for (int i = 0; i < 3 && list.mode == mode && !list.loading; i++) {
                    AppRunner.key(-5);
                }
                // Compared with ==, which works because row is taken from the same two constants.
                String shows = row == Resources.lastPageNextLabel ? firstName : lastName;
                AppRunner.waitFor(() -> !screen.tabs[0].loading && listed(AppStore.favouriteList, shows));
            }

            // tab 1: the public places nearby
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            JsonArray nearby = new JsonArray(AppRunner.post("locations/get_public", "PHPSESSID=" + AppStore.sessionId + position
                    + "&am=2&ug=1&f=" + AppStore.getEnabledFeedIds()));
            String nearest = nearby.getJSONArray(1).getJSONObject(0).getString("n");
            AppRunner.waitFor(() -> SettingsMenu.loaded && listed(screen.tabs[1].items, nearest));

            // tab 2: a feed's group turned off, then the feed on again, each saved on leaving the tab
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            assertEquals(2, screen.selectedTab);
            // its rows scroll into view one by one: the last category shows when the keys reach it
            for (int i = 1; i < screen.tabs[2].itemCount; i++) {
                AppRunner.key(app.getKeyCode(Canvas.DOWN));
            }
            String lastRow = ((MapObject) screen.tabs[2].items.lastElement()).name;
            String shown = AppRunner.shownText(screen::paint);
            assertTrue(shown, shown.contains(lastRow));
            int row = 0;
            // The first PersistentListItem is a feed; the row above it (row - 1) is taken as the
            // group it belongs to.
            while (!(screen.tabs[2].items.elementAt(row) instanceof PersistentListItem)) {
                row++;
            }
            PersistentListItem feed = (PersistentListItem) screen.tabs[2].items.elementAt(row);
            assertTrue(AppStore.enabledFeedIds.containsKey(feed.itemId));
            // The soft key on the group row turns off the group's feeds, this one among them.
            screen.tabs[2].selectedIndex = row - 1;
            AppRunner.key(-6);
            assertFalse(AppStore.enabledFeedIds.containsKey(feed.itemId));
            // Leaving the tab saves the feed choice to the server.
            AppRunner.key(app.getKeyCode(Canvas.LEFT));
            AppRunner.waitFor(() -> savedFeeds().length() > 2 && !savedFeeds().contains("," + feed.itemId + ","));
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            // On the feed's own row the soft key turns on that feed alone.
            screen.tabs[2].selectedIndex = row;
            AppRunner.key(-6);
            AppRunner.key(app.getKeyCode(Canvas.LEFT));
            AppRunner.waitFor(() -> savedFeeds().contains("," + feed.itemId + ","));

            // "Expand groups" (tab 2's first row), then back; on the next Locations screen the
            // back key leaves it from a row below the top of the favourites
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            screen.tabs[2].selectedIndex = 0;
            AppRunner.key(-6);
            AppRunner.key(-7);
            AppRunner.waitFor(() -> app.screenId == 9);
            app.switchScreen((short) 3);
            SettingsMenu next = (SettingsMenu) app.mainScreen;
            // The wait checks for tab 0 instead of trusting the two presses.
            AppRunner.key(app.getKeyCode(Canvas.LEFT));
            AppRunner.key(app.getKeyCode(Canvas.LEFT));
            AppRunner.waitFor(() -> next.selectedTab == 0 && !next.tabs[0].loading);
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
            assertTrue(next.tabs[0].selectedIndex > 0);
            AppRunner.key(-7);
            AppRunner.waitFor(() -> app.screenId == 9);
            // the groups collapsed again, for the other tests
            app.switchScreen((short) 3);
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            ((SettingsMenu) app.mainScreen).tabs[2].selectedIndex = 0;
            groupsShown((SettingsMenu) app.mainScreen, Resources.expandLabel);
        } finally {
            // Restored even when an assertion fails, so later tests get full pages again.
            AppStore.itemsPerRequest = itemsPerRequest;
            AppStore.settingsMenuTab = 0;
        }
    }

    /** The lowest text that the screen draws above the soft-key bar, and the focused tree row's label. */
    private static String[] lowestAndFocused(SettingsMenu screen) throws Exception {
        Field node = SettingsMenu.class.getDeclaredField("currentNode");
        Field label = OptionNode.class.getDeclaredField("label");
        node.setAccessible(true);
        label.setAccessible(true);
        String lowest = null;
        int lowestY = -1;
        for (Object o : AppRunner.shown(screen::paint)) {
            if (o instanceof String) {
                String text = (String) o;
                // Each drawn text reads as "text@…,y": for "Gym@4,120", y is 120 and the text is
                // "Gym".
                int y = Integer.parseInt(text.substring(text.lastIndexOf(',') + 1));
                // Texts below the top of the soft-key bar are skipped; with >=, the later of two
                // texts on one line wins.
                if (y >= lowestY && y <= Layout.screenHeight - Layout.bottomBarHeight) {
                    lowestY = y;
                    lowest = text.substring(0, text.lastIndexOf('@'));
                }
            }
        }
        // currentNode and its label are private, so both are read by reflection.
        return new String[] {lowest, (String) label.get(node.get(screen))};
    }

    /**
     * The soft key on "Expand groups" until its row offers the label; the advert banner takes a
     * soft key that comes while it shows, so the key is pressed again then.
     */
    private static void groupsShown(SettingsMenu screen, String label) throws Exception {
        // At most three presses; the assertion below then fails if the label never came.
        for (int i = 0; i < 3 && !label.equals(screen.tabs[2].fixedItems[0].name); i++) {
            AppRunner.key(-6);
        }
        assertEquals(label, screen.tabs[2].fixedItems[0].name);
    }

    @Test
    public void categoryTreeShowsTheFocusedRow() throws Exception {
        SettingsMenu screen = locations(2);
        try {
            // the tree ("Expand groups", six rows a page under it): down onto the seventh row,
            // then up to the header and up again onto the last row; the focused row is shown
            screen.tabs[2].selectedIndex = 0;
            groupsShown(screen, Resources.collapseLabel);
            // Seven presses go one past a page of six rows, so the tree has to scroll.
            for (int i = 0; i < 7; i++) {
                AppRunner.key(app.getKeyCode(Canvas.DOWN));
            }
            String[] shown = lowestAndFocused(screen);
            assertEquals(shown[1], shown[0]);
            // Seven presses lead back to the header, and the eighth wraps to the last row.
            for (int i = 0; i < 8; i++) {
                AppRunner.key(app.getKeyCode(Canvas.UP));
            }
            shown = lowestAndFocused(screen);
            assertEquals(shown[1], shown[0]);
            // down wraps to the header, where the groups collapse again
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
            groupsShown(screen, Resources.expandLabel);
        } finally {
            AppStore.settingsMenuTab = 0;
        }
    }

    @Test
    public void addressFormFindsTheAddressOrShowsTheError() throws Exception {
        SettingsMenu screen = locations(0);
        AppRunner.waitFor(() -> !screen.tabs[0].loading);
        // the options of the favourites' row: the first is a new location from an address
        AppRunner.key(-6);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof LocationForm);
        String[] unknown = {"Nowhere 9", "0000", "Atlantis", "Ocean"};
        // The four fields are filled by index in form order: street, postcode, city, country.
        for (int i = 0; i < 4; i++) {
            AppRunner.type(i, unknown[i]);
        }
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.alertScreen != null);
        assertEquals(Resources.unknownError, alertText());
        app.closeAlert();

        String[] known = {"Dam 1", "1012 JS", "Amsterdam", "Netherlands"};
        for (int i = 0; i < 4; i++) {
            AppRunner.type(i, known[i]);
        }
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.formScreen instanceof LocationSaveForm);
        // These are the coordinates the server gives the address; 1e-6 allows only rounding.
        assertEquals(52.3731, ((ItemData) AppStore.currentLocation).latitude, 1e-6);
        assertEquals(4.8932, ((ItemData) AppStore.currentLocation).longitude, 1e-6);
        AppRunner.type(0, "Palace square");
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(2)).setSelectedFlags(new boolean[] {true, false});
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> listed(AppStore.favouriteList, "Palace square"));
        String saved = favourites();
        // The check depends on the server writing the keys in the order n, a, o, st.
        assertTrue(saved, saved.contains("\"n\":\"Palace square\",\"a\":\"52.3731\",\"o\":\"4.8932\",\"st\":\"Dam 1\""));
    }

    @Test
    public void locationSavedAtTheMapCentreUnlessTheServerRefusesItsName() throws Exception {
        // a public place of the user's that is not among the favourites: the phone does not know the name
        place("Harbour", 52.3728, 4.9004, 1);
        // An alert left by an earlier test would otherwise sit over the map.
        app.closeAlert();
        // Longitude comes first here; the centre is checked against 52.36 below.
        LocationService.setTarget(4.8852, 52.3600);
        app.switchScreen((short) 6);
        AppRunner.waitFor(() -> {
            // The position is pushed again on every try until the map centre follows it.
            LocationService.pushPositionToWorld();
            return Math.abs(MapRenderer.centerLat - 52.36) < 0.001;
        });
        OptionList.handleAction(app, (short) 5);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof LocationSaveForm);
        assertEquals("Category", ((javax.microedition.lcdui.StringItem) app.formScreen.itemLabels.elementAt(3)).getText());
        AppRunner.type(0, "Harbour");
        AppRunner.type(1, "Boats");
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(2)).setSelectedIndex(0, true);
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(3)).setSelectedIndex(2, true);
        AppRunner.command(Command.OK);
        // the form is shown again after its alert
        AppRunner.waitFor(() -> app.alertScreen != null && app.formScreen instanceof LocationSaveForm);
        assertTrue(alertText().indexOf(Resources.errorNameTaken) >= 0);
        app.closeAlert();

        AppRunner.type(0, "Rijksmuseum steps");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> listed(AppStore.favouriteList, "Rijksmuseum steps"));
        String saved = favourites();
        // Cut at the new row's name so startsWith checks this row's fields; substring throws if
        // the server lacks the row.
        saved = saved.substring(saved.indexOf("\"n\":\"Rijksmuseum steps\""));
        // The third choice (index 2) is saved as category 2.
        assertTrue(saved, saved.startsWith("\"n\":\"Rijksmuseum steps\",\"a\":\"52.36") && saved.contains("\"ci\":2}"));
    }

    @Test
    public void publicPlaceBecomesAFavouriteAndOwnPlaceBecomesPublic() throws Exception {
        app.switchScreen((short) 3);
        // The Locations screen is opened first, so the actions below run from it.
        AppStore.currentItem = publicPlace("Market Cafe");
        OptionList.handleAction(app, (short) 21);
        assertTrue(app.alertScreen instanceof LocationAddForm);
        AppRunner.key(-6);
        // The place is looked up by id, so the favourite is the same place and not a copy with its
        // name.
        AppRunner.waitFor(() -> AppStore.favouritesById.containsKey(((ItemData) AppStore.currentItem).id));
        assertTrue(favourites().contains("\"n\":\"Market Cafe\""));

        // an own private place, in the favourites: the second of its row's options makes it public
        place("Garden", 52.3763, 4.8974, 0);
        SettingsMenu.pageIndex = 0;
        SettingsMenu.needsInit = true;
        ItemList favourites = locations(0).tabs[0];
        AppRunner.waitFor(() -> !favourites.loading && listed(favourites.items, "Garden"));
        for (int i = favourites.itemCount; i > 0 && !"Garden".equals(((MapObject) favourites.items.elementAt(favourites.selectedIndex)).name); i--) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
        AppRunner.key(app.getKeyCode(Canvas.DOWN));
        AppRunner.key(-6);
        assertTrue(app.alertScreen instanceof PublicLocation);
        AppRunner.key(-6);
        // The wait goes past the confirmation to the alert that carries the result.
        AppRunner.waitFor(() -> app.alertScreen != null && !(app.alertScreen instanceof PublicLocation));
        assertEquals("Success|The location is now public.", app.alertScreen.title + "|" + alertText());
        AppRunner.waitFor(() -> AppRunner.post("locations/get_public", "PHPSESSID=" + AppStore.sessionId
                + "&am=50&a=52.37&o=4.89&ug=1&f=").contains("\"n\":\"Garden\""));
    }

    @Test
    public void locationCategoryAndDescriptionAreEdited() throws Exception {
        Integer mine = place("Studio", 52.3731, 4.8932, 0);
        // The item is built locally with the server's id; category 1 matches the ci=1 that place()
        // sends.
        ItemData studio = new ItemData(mine, "Studio", 52.3731, 4.8932, 3);
        studio.category = 1;
        AppStore.currentItem = studio;
        OptionList.handleAction(app, (short) 30);
        AppRunner.waitFor(() -> app.formScreen instanceof EditCategoryScreen);
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(0)).setSelectedIndex(4, true);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> favourites().contains("\"ci\":4") && studio.category == 4);
        // the server refuses a category for another's place: the item keeps its own, an alert says so
        ItemData cafe = publicPlace("Market Cafe");
        int before = cafe.category;
        app.closeAlert();
        AppStore.currentItem = cafe;
        OptionList.handleAction(app, (short) 30);
        AppRunner.waitFor(() -> app.formScreen instanceof EditCategoryScreen);
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(0)).setSelectedIndex(before == 4 ? 3 : 4, true);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyListForm);
        assertEquals(Resources.genericError, alertText());
        assertEquals(before, cafe.category);
        app.closeAlert();
        // The description is edited on the studio, not on the café.
        AppStore.currentItem = studio;

        OptionList.handleAction(app, (short) 26);
        AppRunner.waitFor(() -> app.formScreen instanceof EditDescScreen);
        // Long enough to wrap over several lines; its last word "made" shows that the detail draws
        // all of it.
        String text = "Pottery on Fridays, painting on Saturdays and on Sundays a market of what the class made";
        AppRunner.type(0, text);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> text.equals(studio.description));
        // The text holds no quotes or escapes, so it appears in the JSON as typed.
        assertTrue(favourites().contains("\"i\":\"" + text + "\""));
        // the detail's first page shows the whole description, down to its last line
        app.switchScreen((short) 101);
        MessageScreen about = (MessageScreen) ((TabbedMenuScreen) app.subScreen).getActivePage();
        String shown = AppRunner.shownText(about::paint);
        assertTrue(shown, shown.contains("made"));
        app.closeSubAndRefresh();
    }

    @Test
    public void placeDetailShowsEventsFeedInfoAndOpensTheWebPage() throws Exception {
        String[] opened = new String[1];
        // The listener keeps the text of the latest message only.
        Message.addListener((level, title, text, error) -> opened[0] = text);
        AppStore.currentItem = publicPlace("City Museum");
        // the feed's own icon comes with the server's icon set, loaded once after login
        Integer feedId = ((ItemData) AppStore.currentItem).feedIds[0];
        AppRunner.waitFor(() -> Images.colorImages.containsKey(feedId));
        app.switchScreen((short) 101);
        TabbedMenuScreen detail = (TabbedMenuScreen) app.subScreen;
        // The loop does not end if no page has index 9.
        while (detail.getActivePage().index != 9) {
            detail.moveRight();
        }
        ScrollList events = detail.getActivePage();
        AppRunner.waitFor(() -> listed(events.items, "Museum night"));
        // a short event: its start date and time, and the time it ends
        GeoItem night = (GeoItem) events.items.elementAt(events.items.size() - 1);
        // endTime is in seconds; 1000L makes the product a long, as 1.7e9 s × 1000 is far above
        // the int limit of about 2.1e9.
        assertTrue(night.timeText, night.timeText.endsWith(" - " + new SimpleDateFormat("HH:mm").format(new Date(night.endTime * 1000L))));
        detail.moveRight();
        FeedLocationItem feed = (FeedLocationItem) detail.getActivePage();
        // The very image object from the icon cache, so the icon set was used rather than a loaded
        // copy.
        assertTrue(feed.upImage == Images.colorImages.get(feedId));
        Field info = FeedLocationItem.class.getDeclaredField("feedInfo");
        info.setAccessible(true);
        AppRunner.waitFor(() -> {
            try {
                return "Art and history of the city.".equals(info.get(feed));
            } catch (IllegalAccessException e) {
                return false;
            }
        });

        detail.moveLeft();
        OptionList.handleAction(app, (short) 56);
        AppRunner.waitFor(() -> opened[0] != null && opened[0].contains("go_to_url"));
        String url = opened[0].substring(opened[0].indexOf("https://"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of the first answer can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals("http://www.app-host.example/museum", page.getHeaderField("Location"));
    }

    @Test
    public void mapFilterHidesAFeedsPlacesOnTheMapAndInTheListsAndSavesTheChoice() throws Exception {
        app.closeAlert();
        LocationService.setTarget(4.8935, 52.3729);
        app.switchScreen((short) 6);
        AppRunner.waitFor(() -> listed(MapRenderer.visibleObjects, "City Museum"));
        app.switchScreen((short) 112);
        FilterMenu filter = (FilterMenu) app.subScreen;
        Field rows = FilterMenu.class.getDeclaredField("rows");
        rows.setAccessible(true);
        Vector rowList = (Vector) rows.get(filter);
        filter.selectedIndex = 0;
        // This runs past the end of the rows if no row is named "Museums".
        while (!"Museums".equals(((MapObject) rowList.elementAt(filter.selectedIndex)).name)) {
            filter.selectedIndex++;
        }
        Integer museums = ((PersistentListItem) rowList.elementAt(filter.selectedIndex)).itemId;
        // The soft key toggles the feed and back leaves the filter, which saves the choice.
        AppRunner.key(-6);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> savedFeeds().length() > 2 && !savedFeeds().contains("," + museums + ","));
        AppRunner.waitFor(() -> !listed(MapRenderer.visibleObjects, "City Museum") && !listed(AppStore.visibleLocations, "City Museum"));
        // The other feed's places stay on the map and in the list.
        assertTrue(listed(MapRenderer.visibleObjects, "Market Cafe") && listed(AppStore.visibleLocations, "Market Cafe"));

        app.switchScreen((short) 112);
        ((FilterMenu) app.subScreen).selectedIndex = filter.selectedIndex;
        AppRunner.key(-6);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> savedFeeds().contains("," + museums + ",") && listed(MapRenderer.visibleObjects, "City Museum"));

        // two restarts with the same record stores, the server's map settings as stored (a new
        // process has no session, poll login or map objects; the start reads the stores and logs
        // in with the stored password): both feeds' places show on the map, and the map menu's
        // filter (row 6) has both feeds ticked
        for (int restart = 0; restart < 2; restart++) {
            // Polling, session, poll setup and map objects are cleared, as a new process would
            // have none of them; the record stores stay.
            AppRunner.stopPolling(app);
            AppStore.sessionId = null;
            PollTask.initialized = false;
            MapRenderer.visibleObjects.removeAllElements();
            new StartupLoader(app).run();
            assertTrue(MainCanvas.checkStoreState(app));
            app.switchScreen((short) 1);
            AppRunner.waitFor(() -> app.screenId == 9 && AppStore.sessionId != null);
            AppRunner.key(-5);
            AppRunner.waitFor(() -> listed(MapRenderer.visibleObjects, "City Museum") && listed(MapRenderer.visibleObjects, "Market Cafe"));
            AppRunner.key(-6);
            AppRunner.waitFor(() -> app.popup instanceof OptionList);
            // Six presses reach row 6 of the map menu, the filter.
            for (int i = 0; i < 6; i++) {
                AppRunner.key(app.getKeyCode(Canvas.DOWN));
            }
            AppRunner.key(-6);
            AppRunner.waitFor(() -> app.subScreen instanceof FilterMenu);
            rowList = (Vector) rows.get(app.subScreen);
            int feeds = 0;
            for (int i = 0; i < rowList.size(); i++) {
                if (rowList.elementAt(i) instanceof PersistentListItem) {
                    assertTrue(AppStore.enabledFeedIds.containsKey(((PersistentListItem) rowList.elementAt(i)).itemId));
                    feeds++;
                }
            }
            // Exactly two feeds, both enabled after the restart.
            assertEquals(2, feeds);
            AppRunner.key(-7);
        }
    }
}
