package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The friends and people jobs (buddy list and people nearby, person detail, buddy requests,
 * delete, block, call, contacts), worked in the MIDlet started in this JVM against the backend
 * stand-in; a second user "on another phone" works through plain HTTP calls with its own session.
 */
public class FriendsJobsTest {

    private static final String PASSWORD = "secret1";

    /**
     * The returned pair holds the user id at 0 and the session id at 1, as the tests pass them in
     * ui= and PHPSESSID=.
     */
    private static String[] phone(String name, double lat, double lon) throws Exception {
        return AppRunner.phone(name, PASSWORD, lat, lon);
    }

    /** Logs the app in as a fresh user, past the first-run disclaimer, on the desktop. */
    private static MainCanvas login(String name) throws Exception {
        MainCanvas app = AppRunner.login(name, PASSWORD);
        // The login leaves the first-run alert open, and keys would go to it instead of the
        // desktop.
        app.closeAlert();
        return app;
    }

    /** Moves down the list to the named page row (which hides the advert banner), then selects it. */
    private static void select(MainCanvas app, ItemList list, String name) throws InterruptedException {
        moveTo(app, list, name);
        AppRunner.key(-5);
    }

    /**
     * Presses the key on the named person's row. A poll can sort the list again between the keys:
     * when the key reached another row (the current item tells), what it opened is closed with the
     * right soft key and the row is sought again.
     */
    private static void press(MainCanvas app, ItemList list, String name, int key) throws InterruptedException {
        moveTo(app, list, name);
        AppRunner.key(key);
        // The && binds tighter than ||, so a try repeats while the current item is another person
        // or nothing opened at all (no popup and no sub screen). Five tries bound the loop.
        for (int tries = 0; tries < 5 && (AppStore.currentItem == null || !name.equals(AppStore.currentItem.name)
                || app.popup == null && app.subScreen == null); tries++) {
            // A key that opened nothing needs no closing, so -7 goes only when a popup or sub
            // screen is up.
            if (app.popup != null || app.subScreen != null) {
                AppRunner.key(-7);
            }
            moveTo(app, list, name);
            AppRunner.key(key);
        }
    }

    /** Moves the selection to the named row of the list (a poll can build the list again in another order). */
    private static void moveTo(MainCanvas app, ItemList list, String name) throws InterruptedException {
        // At most itemCount presses, so a name that never shows ends the loop rather than
        // spinning. Page rows are matched by name too, so every row is read as a MapObject.
        for (int i = 0; i < list.itemCount && !name.equals(((MapObject) list.items.elementAt(list.selectedIndex)).name); i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
    }

    private static boolean listed(Vector items, String name) {
        // A null vector counts as not listed: a tab before its first load has no items.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (name.equals(((MapObject) items.elementAt(i)).name)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the friends list (code 2) on its first tab and first page; the next poll fills it. */
    private static HomeScreen friends(MainCanvas app) {
        // The tab and page are static and survive earlier tests, so both are reset to open on the
        // buddies' first page.
        AppStore.homeTab = 0;
        HomeScreen.savedPage = 0;
        app.switchScreen((short) 2);
        // As the tests use it, resetIdle brings the next poll at once.
        app.resetIdle();
        return (HomeScreen) app.mainScreen;
    }

    /** The friends list of the app user once it shows the buddy's row. */
    private static HomeScreen buddyRow(MainCanvas app, String buddy) throws Exception {
        HomeScreen home = friends(app);
        AppRunner.waitFor(() -> listed(home.tabs[0].items, buddy));
        return home;
    }

    /**
     * Answers the buddy request dialog with the key. Each poll builds the dialog again while the
     * request is open, and a key that comes while it does is lost: the key is pressed again on a
     * dialog built after it, until the answer is out.
     */
    private static void answer(MainCanvas app, int key) throws InterruptedException {
        // The loop stops once the request id clears. Five tries bound a dialog that keeps losing
        // the key.
        for (int tries = 0; tries < 5 && AppStore.buddyRequestId != null; tries++) {
            // The dialog the key goes to is kept, so the wait below can tell a dialog built after
            // it from this one.
            Object dialog = app.alertScreen;
            AppRunner.key(key);
            AppRunner.waitFor(() -> AppStore.buddyRequestId == null || app.alertScreen instanceof BuddyResponse && app.alertScreen != dialog);
        }
        // Whatever the tries did, the answer must be out before returning.
        AppRunner.waitFor(() -> AppStore.buddyRequestId == null);
    }

    /** Opens the options of the screen shown, or of the named row of the list, and chooses the row at the index. */
    private static void option(MainCanvas app, ItemList list, String name, int index) throws InterruptedException {
        // With no list, -6 opens the options of the screen itself. With a list, the named row must
        // be the current item first.
        if (list == null) {
            AppRunner.key(-6);
        } else {
            press(app, list, name, -6);
        }
        // The index counts DOWN presses from the first option.
        for (int i = 0; i < index; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
    }

    @Test
    public void buddyListPagesWithThreeAndNineAndPeopleNearbyShowOnTheirTab() throws Exception {
        // at a spot of our own, listbuddy1 where I am and the others a little farther
        MainCanvas app = login("friendslist");
        app.onLocation(52.3600, 4.8800);
        phone("nearbystranger", 52.37287, 4.89355);
        for (int i = 1; i <= 3; i++) {
            // listbuddy1 is at my spot, listbuddy2 0.0001 degrees north and listbuddy3 0.0002
            // north.
            AppRunner.befriend(phone("listbuddy" + i, 52.3600 + (i - 1) * 0.0001, 4.8800));
        }
        // the list length setting: two entries a page, and two people nearby: me and listbuddy1
        AppStore.itemsPerRequest = 2;
        HomeScreen home = friends(app);
        // a list loaded before the length was set has one page: 9 waits for the row to the next
        AppRunner.waitFor(() -> listed(home.tabs[0].items, "listbuddy1") && listed(home.tabs[0].items, Resources.nextPageRowLabel));
        // The list order is not fixed, so listbuddy1's row is looked up.
        int row = 0;
        while (!"listbuddy1".equals(((MapObject) home.tabs[0].items.elementAt(row)).name)) {
            row++;
        }
        MapObject buddy1 = (MapObject) home.tabs[0].items.elementAt(row);
        // The map must hold this very object, so the type change the poll makes later is seen on
        // it.
        AppRunner.waitFor(() -> AppStore.publicUsersById.get(buddy1.id) == buddy1);
        // a page the key asks for while a poll loads the list comes with the next poll: poll now
        AppRunner.key(Canvas.KEY_NUM9);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, "listbuddy3"));
        // off the loaded page, the poll of people nearby takes listbuddy1 for someone else
        AppRunner.waitFor(() -> buddy1.type == 2);
        // 9 turned to the next page, and 3 turns back to the first.
        AppRunner.key(Canvas.KEY_NUM3);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, "listbuddy1") && !home.tabs[0].loading);
        // fire on the page rows turns the page as the keys do: "Next page >>", "<< Previous page"
        select(app, home.tabs[0], Resources.nextPageRowLabel);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, "listbuddy3") && !home.tabs[0].loading);
        select(app, home.tabs[0], Resources.previousPageRowLabel);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, "listbuddy1"));
        // back on page 1 it is a buddy again: Delete in its options, Call in its detail's
        press(app, home.tabs[0], "listbuddy1", -5);
        AppRunner.waitFor(() -> app.subScreen instanceof TabbedMenuScreen);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        assertTrue(AppRunner.shownText(app.popup::paint).contains(Resources.callLabel));
        // The first -7 closes the option list, the second the person's detail.
        AppRunner.key(-7);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> app.subScreen == null);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        assertTrue(AppRunner.shownText(app.popup::paint).contains(Resources.deleteLabel));
        AppRunner.key(-7);
        // Back to 25 a request before the people tab loads, so every nearby person can come on its
        // first page.
        AppStore.itemsPerRequest = 25;
        // RIGHT moves to the people tab, tabs[1].
        AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        AppRunner.waitFor(() -> listed(home.tabs[1].items, "nearbystranger"));
        // a person with no status shows no "null" text
        for (int i = 0; i < home.tabs[1].items.size(); i++) {
            MapObject person = (MapObject) home.tabs[1].items.elementAt(i);
            assertFalse("nearbystranger".equals(person.name) && "null".equals(person.description));
        }
    }

    @Test
    public void peopleTabLoadsAgainAfterALoadThatCameToNothing() throws Exception {
        MainCanvas app = login("peopleretry");
        phone("retrystranger", 52.37287, 4.89355);
        // With polling stopped, only the tab's own load can fill the people list.
        AppRunner.stopPolling(app);
        HomeScreen home = friends(app);
        // Cleared, so entering the tab starts a load of its own.
        HomeScreen.publicUsersLoaded = false;
        // a load of people nearby already under way: the tab's own load comes to nothing
        ServerApi.publicUsersBusy = true;
        try {
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
            // The busy flag is lowered only once the tab's worker has given up.
            AppRunner.waitFor(() -> !home.worker.isAlive());
        } finally {
            // The flag is static, and left set it would keep later loads from starting.
            ServerApi.publicUsersBusy = false;
        }
        // to the buddies and back to the people: now they load
        AppRunner.key(app.getKeyCode(Canvas.LEFT));
        AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        AppRunner.waitFor(() -> listed(home.tabs[1].items, "retrystranger"));
    }

    @Test
    public void afterAPageTurnTheListScrollsWithTheSelectionToItsLastRow() throws Exception {
        MainCanvas app = login("longlistowner");
        // For example, 5 visible rows give rows = 7, 9 buddies and 8 a page: page 1 holds 8
        // buddies and "Next page", page 2 the ninth.
        int rows = Layout.tabVisibleRows + 2;
        for (int i = 1; i <= rows + 2; i++) {
            AppRunner.befriend(phone("longlist" + i, 52.3600, 4.8800));
        }
        // a first page with more buddies than the list shows, a second one with the last buddy
        AppStore.itemsPerRequest = (short) (rows + 1);
        HomeScreen home = friends(app);
        AppRunner.waitFor(() -> listed(home.tabs[0].items, Resources.nextPageRowLabel));
        AppRunner.key(Canvas.KEY_NUM9);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, Resources.previousPageRowLabel) && !home.tabs[0].loading);
        AppRunner.key(Canvas.KEY_NUM3);
        app.resetIdle();
        AppRunner.waitFor(() -> listed(home.tabs[0].items, Resources.nextPageRowLabel) && !home.tabs[0].loading);
        ItemList list = home.tabs[0];
        // The last row, "Next page", lies below the rows the list shows, so reaching it must
        // scroll.
        while (list.selectedIndex < list.itemCount - 1) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppStore.itemsPerRequest = 25;
        // the selected row is drawn (a poll may build the list again meanwhile)
        AppRunner.waitFor(() -> AppRunner.shownText(home::paint).contains(((MapObject) list.items.elementAt(list.selectedIndex)).name));
    }

    @Test
    public void personDetailShowsTheirBuddiesAndFavouritesAndTheDesktopOpensMyProfile() throws Exception {
        MainCanvas app = login("detailviewer");
        String[] person = phone("detailperson", 52.37287, 4.89355);
        for (String[] personsBuddy : new String[][] {phone("detailpersonsbuddy", 52.38, 4.90), phone("detailfarbuddy", 52.50, 5.10)}) {
            // The request and the reply from the other session make each of them one of the
            // person's buddies, for the person's buddies page.
            AppRunner.post("users/add_buddy", "PHPSESSID=" + person[1] + "&ui=" + personsBuddy[0]);
            AppRunner.post("users/response_add_buddy", "PHPSESSID=" + personsBuddy[1] + "&ui=" + person[0] + "&rs=1");
        }
        // A favourite location gives the person's location page a row.
        AppRunner.post("locations/add_user_location", "PHPSESSID=" + person[1] + "&n=Corner cafe&i=&a=52.37&o=4.89&pb=2&ci=1");
        // people nearby, the person's row, select
        AppStore.homeTab = 1;
        AppStore.itemsPerRequest = 10;
        app.switchScreen((short) 2);
        app.resetIdle();
        HomeScreen home = (HomeScreen) app.mainScreen;
        AppRunner.waitFor(() -> listed(home.tabs[1].items, "detailperson"));
        press(app, home.tabs[1], "detailperson", -5);
        TabbedMenuScreen detail = (TabbedMenuScreen) app.subScreen;
        assertEquals("detailperson", detail.current.name);
        // right to the person's buddies (page 4), one a page, then to their favourite locations (page 5)
        AppStore.itemsPerRequest = 1;
        for (int i = 0; i < 4; i++) {
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        }
        assertEquals(4, detail.getActivePage().index);
        AppRunner.waitFor(() -> listed(detail.getActivePage().items, "detailpersonsbuddy"));
        // the row after the buddy: "Next page"
        AppRunner.key(app.getKeyCode(Canvas.DOWN));
        AppRunner.key(app.getKeyCode(Canvas.DOWN));
        AppRunner.key(-5);
        AppRunner.waitFor(() -> listed(detail.getActivePage().items, "detailfarbuddy"));
        // Ten a page again, so the location comes on the first page.
        AppStore.itemsPerRequest = 10;
        AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        AppRunner.waitFor(() -> listed(detail.getActivePage().items, "Corner cafe"));

        AppRunner.key(-7);
        app.switchScreen((short) 9);
        // from the second cell, left twice wraps to the last one: "Profile"
        AppRunner.key(app.getKeyCode(Canvas.LEFT));
        AppRunner.key(app.getKeyCode(Canvas.LEFT));
        AppRunner.key(-5);
        // The profile is the very account object, not a copy.
        assertSame(AppStore.account, ((TabbedMenuScreen) app.subScreen).current);
    }

    @Test
    public void buddyRequestsReachTheOtherPhoneAndAreAcceptedOrDeclinedThroughTheDialog() throws Exception {
        MainCanvas app = login("requester");
        String[] asked = phone("requestasked", 52.37287, 4.89355);
        // the app user asks from the person's detail options (action 32)
        AppStore.currentItem = new Waypoint(Integer.valueOf(asked[0]), "requestasked", 2);
        app.switchScreen((short) 101);
        AppRunner.key(-6);
        AppRunner.key(app.getKeyCode(Canvas.UP));
        AppRunner.key(-6);
        // The request has reached the other phone once that user's own poll names the requester.
        AppRunner.waitFor(() -> AppRunner.post("poll", "PHPSESSID=" + asked[1]).indexOf("\"un\":\"requester\"") > 0);
        // asked again, the stand-in refuses: the dialog is not titled as done
        AppRunner.waitFor(() -> app.alertScreen != null);
        app.closeAlert();
        AppRunner.key(-6);
        AppRunner.key(app.getKeyCode(Canvas.UP));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen != null);
        // A request already open is refused on the second ask.
        assertEquals("Error", app.alertScreen.title);
        app.closeAlert();

        // another phone asks the app user: the next poll opens the dialog; accept
        String[] asking = phone("requestasking", 52.37287, 4.89355);
        AppRunner.post("users/add_buddy", "PHPSESSID=" + asking[1] + "&ui=" + AppStore.account.id);
        app.resetIdle();
        // The dialog comes with the app's poll, brought at once.
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyResponse);
        answer(app, -6);
        assertTrue(AppRunner.post("users/get_friends", "PHPSESSID=" + asking[1] + "&a=0&o=0&am=10&p=0").indexOf("\"requester\"") > 0);
        AppRunner.waitFor(() -> listed(AppStore.visibleItems, "requestasking"));

        // a second request: decline, and the server drops it
        String[] declined = phone("requestdeclined", 52.37287, 4.89355);
        AppRunner.post("users/add_buddy", "PHPSESSID=" + declined[1] + "&ui=" + AppStore.account.id);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyResponse);
        answer(app, -7);
        // "[0]" is how get_friends answers an empty list.
        assertEquals("[0]", AppRunner.post("users/get_friends", "PHPSESSID=" + declined[1] + "&a=0&o=0&am=10&p=0"));
        // The declined request no longer comes with the app's poll.
        assertEquals(-1, AppRunner.post("poll", "PHPSESSID=" + AppStore.sessionId).indexOf("requestdeclined"));
    }

    @Test
    public void buddyIsBlockedUnblockedAndDeletedFromTheListOptions() throws Exception {
        MainCanvas app = login("blocker");
        String[] buddy = phone("blockedbuddy", 52.3750, 4.8990);
        AppRunner.befriend(buddy);
        HomeScreen home = buddyRow(app, "blockedbuddy");
        // The buddy's row object, whose relation the block option changes.
        Waypoint item = (Waypoint) AppStore.itemsById.get(Integer.valueOf(buddy[0]));
        String friends = "users/get_friends";
        String mine = "PHPSESSID=" + AppStore.sessionId + "&a=0&o=0&am=10&p=0";
        // the third option: block, then unblock
        option(app, home.tabs[0], "blockedbuddy", 2);
        // The same option toggles: relation goes to 2 here and back to 1 below, and the server's
        // list shows the same value each time.
        AppRunner.waitFor(() -> item.relation == 2);
        assertTrue(AppRunner.post(friends, mine).indexOf("\"re\":2") > 0);
        option(app, home.tabs[0], "blockedbuddy", 2);
        AppRunner.waitFor(() -> item.relation == 1);
        assertTrue(AppRunner.post(friends, mine).indexOf("\"re\":1") > 0);
        // the first option: delete, confirmed
        option(app, home.tabs[0], "blockedbuddy", 0);
        // Delete asks first; -6 confirms.
        assertTrue(app.alertScreen instanceof BuddyDeleteForm);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> !AppStore.visibleItems.contains(item));
        // The buddy's own list is empty too, so the delete reached both sides.
        assertEquals("[0]", AppRunner.post(friends, "PHPSESSID=" + buddy[1] + "&a=0&o=0&am=10&p=0"));
    }

    @Test
    public void deleteAllOfTheListOptionsAsksFirstAndNoKeepsTheBuddies() throws Exception {
        MainCanvas app = login("keepsbuddies");
        String[] buddy = phone("keptbuddy", 52.3750, 4.8990);
        AppRunner.befriend(buddy);
        option(app, buddyRow(app, "keptbuddy").tabs[0], "keptbuddy", 1);
        assertTrue(app.alertScreen instanceof BuddyActionForm);
        // -7 answers no: the alert closes and the buddy stays on both sides.
        AppRunner.key(-7);
        assertEquals(null, app.alertScreen);
        assertTrue(AppRunner.post("users/get_friends", "PHPSESSID=" + buddy[1] + "&a=0&o=0&am=10&p=0").indexOf("keepsbuddies") > 0);
        assertTrue(listed(AppStore.visibleItems, "keptbuddy"));
        // yes, with more buddies than the loaded page holds (two a page): none is left
        AppRunner.befriend(phone("keptbuddy2", 52.3751, 4.8991));
        AppRunner.befriend(phone("keptbuddy3", 52.3752, 4.8992));
        // Three buddies at two a page: deleting all must reach the buddy on the page not loaded.
        AppStore.itemsPerRequest = 2;
        try {
            option(app, buddyRow(app, "keptbuddy").tabs[0], "keptbuddy", 1);
            AppRunner.key(-6);
            AppRunner.waitFor(() -> "[0]".equals(AppRunner.post("users/get_friends", "PHPSESSID=" + AppStore.sessionId + "&a=0&o=0&am=10&p=0")));
        } finally {
            // The length is static; later tests expect 25.
            AppStore.itemsPerRequest = 25;
        }
    }

    @Test
    public void callOptionOfABuddyDialsTheirNumber() throws Exception {
        MainCanvas app = login("caller");
        Vector<String> requests = new Vector<>();
        // Every emulator message text is kept; a platform request shows the URL it hands to the
        // device.
        Message.addListener((level, title, text, thrown) -> requests.add(text));
        // a buddy whose phone gave its number when registering: the buddy list brings it
        AppRunner.post("register", "un=calledbuddy&v=0.5&ps=" + PASSWORD + "&p=%2B31201234567");
        AppRunner.befriend(phone("calledbuddy", 52.38, 4.90));
        press(app, buddyRow(app, "calledbuddy").tabs[0], "calledbuddy", -5);
        AppRunner.waitFor(() -> app.subScreen instanceof TabbedMenuScreen);
        // the description page's options: show on map, message, call
        option(app, null, null, 2);
        AppRunner.waitFor(() -> requests.contains("MIDlet requests that the device handle the following URL: tel:+31201234567"));
    }

    @Test
    public void phonebookStepShowsOnlyWithThePimApiAndGoesOnWithTheWizard() throws Exception {
        MainCanvas app = login("phonebook");
        // without the PIM API: an alert, not the phonebook
        System.clearProperty("microedition.pim.version");
        OptionList.handleAction(app, (short) 64);
        assertFalse(app.alertScreen instanceof ImportContactsScreen);
        String shown = AppRunner.shownText(app.alertScreen::paint);
        assertTrue(shown, shown.startsWith("Phonebook Contacts cannot be imported"));
        app.closeAlert();
        System.setProperty("microedition.pim.version", "1.0");
        OptionList.handleAction(app, (short) 64);
        assertTrue(app.alertScreen instanceof ImportContactsScreen);
        AppRunner.key(-7);
        assertEquals(null, app.alertScreen);
        // in the setup wizard, the phonebook step (the fifth) leads to the photo step
        app.startWizard();
        // Steps count from 0, so 4 is the fifth.
        AppStore.wizardStep = 4;
        app.switchScreen((short) 215);
        AppRunner.key(-6);
        assertTrue(app.alertScreen instanceof HelpPager);
        // Ends the wizard, so later tests do not start in it.
        app.finishWizard();
        app.closeAlert();
    }
}
