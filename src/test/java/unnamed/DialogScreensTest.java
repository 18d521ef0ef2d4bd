package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * The dialogs, forms, screens and threads that the screen codes and menu actions open, run in the
 * MIDlet started in this JVM (MicroEmulator without a window) against the backend stand-in.
 */
public class DialogScreensTest {

    private static final String USER = "dialoguser";
    private static final String PASSWORD = "secret1";

    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // The user is registered once. Each test then calls logIn, because some tests end the
        // session.
        canvas = AppRunner.start(true);
        AppRunner.register(USER, PASSWORD);
    }

    /** Logs the app in as USER, as LoginScreen does: code 1 builds the state and the poll task logs in. */
    private static void logIn() throws Exception {
        // logIn does nothing if a session and a poll task both exist. The invalid-session test
        // clears both, so the next call logs in afresh.
        if (AppStore.sessionId != null && canvas.pollTask != null) {
            return;
        }
        AppStore.account = new Waypoint(USER);
        AppStore.userName = USER;
        AppStore.password = PASSWORD;
        AppStore.guestSession = false;
        // Cleared so that the new poll task performs the login itself.
        PollTask.initialized = false;
        canvas.closeAlert();
        canvas.switchScreen((short) 1);
        // The account id comes from the server's login answer. Waiting for it as well as the
        // session avoids using a half-built account.
        AppRunner.waitFor(() -> AppStore.sessionId != null && AppStore.account.id != null);
        // an earlier test's poll cycle, still running after its session ended, may have asked
        // for the login again: that alert and form belong to the old session
        canvas.closeAlert();
        canvas.clearFormScreen();
    }

    /** A second user, logged in outside the app; returns {id, session}. */
    private static String[] otherUser(String name) throws Exception {
        // This second user is registered and logged in with raw posts, never through the app. "ui"
        // is its id and "psi" its session.
        AppRunner.post("register", "un=" + name + "&v=0.5&ps=" + PASSWORD);
        JsonObject login = new JsonArray(AppRunner.post("login", "un=" + name + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        return new String[] {String.valueOf(login.getInt("ui")), login.getString("psi")};
    }

    /** Makes the named user the app user's buddy on the server and in the app's buddy list. */
    private static Waypoint buddy(String name) throws Exception {
        String[] other = otherUser(name);
        AppRunner.befriend(other);
        Waypoint buddy = new Waypoint(Integer.valueOf(other[0]), name, 1);
        // The buddy is added to the local lists directly, so the app's screens show it without
        // waiting for a poll.
        AppStore.itemsById.put(buddy.id, buddy);
        AppStore.visibleItems.addElement(buddy);
        return buddy;
    }

    private static void key(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    @Test
    public void invalidSessionAnswerLandsOnLoginWithPollingStopped() throws Exception {
        logIn();
        // the server forgets the session: the next poll answers {"r":-1}
        AppRunner.post("logout", "PHPSESSID=" + AppStore.sessionId);
        // Asks for an immediate poll rather than waiting for the interval.
        PollTask.pollNow = true;
        // the alert takes keys once it is the top layer
        AppRunner.waitFor(() -> canvas.alertScreen instanceof ResetScreen && MainCanvas.activeLayer == 1);
        // The poll thread is taken before the key, because the key clears pollTask.
        Thread cycle = AppRunner.pollThread(canvas);
        // Per the asserts below, this key on the reset alert stops polling, drops the session and
        // opens the login form.
        key(-6);
        assertNull(canvas.pollTask);
        assertNull(AppStore.sessionId);
        assertTrue(canvas.formScreen instanceof LoginScreen);
        // the stopped cycle goes on with its step, whose call with the old session may ask for
        // the login again: that alert would take the next login's keys
        cycle.join(30000L);
        canvas.closeAlert();
        canvas.clearFormScreen();
    }

    @Test
    public void chatOpenedOnAnEndedSessionGivesTheKeysBack() throws Exception {
        logIn();
        AppStore.currentItem = new ChatSession(new Integer(1));
        // the chat's own call, not a poll, meets the ended session
        AppRunner.stopPolling(canvas);
        AppRunner.post("logout", "PHPSESSID=" + AppStore.sessionId);
        canvas.switchScreen((short) 105);
        AppRunner.waitFor(() -> canvas.alertScreen instanceof ResetScreen && MainCanvas.activeLayer == 1);
        // The key is sent only once the chat's call has finished.
        AppRunner.waitFor(() -> !canvas.busy);
        key(-6);
        canvas.clearFormScreen();
        canvas.closeSubAndRefresh();
    }

    @Test
    public void chatListAndReplyThatCannotReachTheServerSaySo() throws Exception {
        logIn();
        // "r" in the initiate answer is the new chat's id; it is left at the end.
        int chat = new JsonObject(AppRunner.post("chats/initiate", "PHPSESSID=" + AppStore.sessionId)).getInt("r");
        int chats = new JsonArray(AppRunner.post("chats/get_chat_list", "PHPSESSID=" + AppStore.sessionId + "&st=0"))
                .getJSONArray(1).length();
        // the poll would take the retry dialog
        AppRunner.stopPolling(canvas);
        String port = System.getProperty("https.proxyPort");
        // Binding port 0 gets a free port, which is closed at once. The proxy then points at a
        // port nobody listens on, so every call fails to connect. The previous port is restored in
        // the finally block.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            canvas.switchScreen((short) 4);
            cancelRetryAndSeeTheError();
            AppStore.currentItem = new ChatSession(new Integer(chat));
            ChatSender.mode = 2;
            canvas.switchScreen((short) 303);
            AppRunner.waitFor(() -> canvas.formScreen instanceof ChatSender);
            AppRunner.type(0, "Hello?");
            AppRunner.command(canvas.formScreen.commandTypes[0]);
            cancelRetryAndSeeTheError();
            // A failed send must not leave the status bar on the sending text.
            assertFalse(Resources.sendingText.equals(AppStore.statusMessage));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // the list loads when it opens again
        canvas.switchScreen((short) 4);
        // With the proxy back, reopening code 4 loads the server's full list again.
        AppRunner.waitFor(() -> AppStore.chatsById.size() == chats);
        // The chat is left so that later tests counting chats do not see it.
        AppRunner.post("chats/leave", "PHPSESSID=" + AppStore.sessionId + "&ci=" + chat);
    }

    /** Cancels the retry dialog of a call that cannot reach the server; the job then says that it failed. */
    private static void cancelRetryAndSeeTheError() throws Exception {
        AppRunner.waitFor(() -> canvas.alertScreen instanceof ProgressScreen && MainCanvas.activeLayer == 1);
        // Cancels the retry. The job then shows its error alert, which is closed here.
        key(-7);
        AppRunner.waitFor(() -> canvas.alertScreen != null && Resources.errorTitle.equals(canvas.alertScreen.title));
        canvas.closeAlert();
    }

    @Test
    public void leaveAllChatsEmptiesTheChatList() throws Exception {
        logIn();
        for (int i = 0; i < 2; i++) {
            AppRunner.post("chats/initiate", "PHPSESSID=" + AppStore.sessionId);
        }
        // the inbox lists both chats; the options of a chat's row offer leaving all
        canvas.switchScreen((short) 4);
        ItemList inbox = ((ChatListScreen) canvas.mainScreen).tabs[0];
        AppRunner.waitFor(() -> !inbox.loading && AppStore.chatsById.size() == 2);
        // Down selects the first chat row. The first key opens its options, and the second picks
        // the leave-all entry, per the assert.
        AppRunner.key(canvas.getKeyCode(Canvas.DOWN));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> canvas.popup instanceof OptionList);
        AppRunner.key(-6);
        assertTrue(canvas.alertScreen instanceof LeaveChatsTask);
        key(-6);
        // Checked both locally and on the server, so an empty local map alone does not pass.
        AppRunner.waitFor(() -> AppStore.chatsById.isEmpty());
        JsonArray chats = new JsonArray(AppRunner.post("chats/get_chat_list", "PHPSESSID=" + AppStore.sessionId + "&st=0"));
        assertEquals(0, chats.getJSONArray(1).length());
    }

    @Test
    public void deleteAllBuddiesEmptiesTheBuddyList() throws Exception {
        logIn();
        Waypoint buddy = buddy("dialogbuddy1");
        canvas.switchScreen((short) 206);
        assertTrue(canvas.alertScreen instanceof BuddyActionForm);
        key(-6);
        // the local lists lose this buddy before the app has deleted another test's buddy
        AppRunner.waitFor(() -> !AppStore.itemsById.containsKey(buddy.id) && !AppStore.visibleItems.contains(buddy)
                && serverBuddies() == 0);
    }

    /** How many buddies the server lists for the app's user. */
    private static int serverBuddies() {
        try {
            // Element 0 of the friends answer is the count.
            return new JsonArray(AppRunner.post("users/get_friends", "PHPSESSID=" + AppStore.sessionId + "&a=0&o=0&am=10&p=0"))
                    .getInt(0);
        } catch (JsonException e) {
            // Wrapped as an AssertionError so the method can be used inside waitFor lambdas
            // without a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void tickedRecipientsReachTheMessageForm() throws Exception {
        logIn();
        Waypoint buddy = buddy("dialogbuddy2");
        ChatSender.mode = 0;
        canvas.closeAlert();
        canvas.switchScreen((short) 106);
        FilterTabHost picker = (FilterTabHost) canvas.subScreen;
        // nothing ticked: the form does not open
        key(-6);
        assertNull(canvas.formScreen);
        canvas.closeAlert();
        // The row is found by name, because earlier tests may have added other buddies.
        for (int i = 0; i < picker.items.length; i++) {
            if (picker.items[i].equals(buddy.name)) {
                picker.selectedIndex = i;
            }
        }
        // The first key ticks the row and the second confirms. A single recipient gives just its
        // id and name, with no separator.
        key(-5);
        key(-6);
        assertEquals(buddy.id.toString(), AppStore.recipientIds);
        assertEquals(buddy.name, AppStore.recipientNames);
        assertTrue(canvas.formScreen instanceof ChatSender);
        ((ChatSender) canvas.formScreen).onCancel();
    }

    @Test
    public void searchShowsMatchingNamesAndThenThePreviousResults() {
        Waypoint anna = new Waypoint(new Integer(901), "Anna", 1);
        Waypoint bob = new Waypoint(new Integer(902), "Bob", 1);
        Waypoint hanna = new Waypoint(new Integer(903), "Hanna", 2);
        AppStore.visibleItems = new Vector();
        AppStore.visibleItems.addElement(anna);
        AppStore.visibleItems.addElement(bob);
        AppStore.publicUsers = new Vector();
        AppStore.publicUsers.addElement(hanna);
        // "ANN" finds Anna among the visible items and Hanna among the public users. Matching
        // ignores case, searches inside names and covers both lists.
        AppStore.searchQuery = "ANN";
        AppStore.showPreviousResults = false;
        canvas.switchScreen((short) 8);
        Vector found = ((SearchResultsScreen) canvas.mainScreen).tabs[0].items;
        assertTrue(found.contains(anna) && found.contains(hanna));
        assertFalse(found.contains(bob));

        // SearchScreen's alternate command: the previous results, whatever the text now
        AppStore.searchQuery = "bob";
        // When this flag is set, the query text is ignored and the previous results are shown.
        AppStore.showPreviousResults = true;
        canvas.switchScreen((short) 8);
        found = ((SearchResultsScreen) canvas.mainScreen).tabs[0].items;
        assertTrue(found.contains(anna) && !found.contains(bob));
    }

    @Test
    public void pickerShowsTheShorterListAndSelectsInIt() {
        Vector nearby = MapRenderer.nearbyObjects;
        MapRenderer.nearbyObjects = new Vector();
        for (int i = 0; i < 12; i++) {
            MapRenderer.nearbyObjects.addElement(new Waypoint(new Integer(950 + i), "Near" + i, 2));
        }
        try {
            canvas.closeAlert();
            canvas.switchScreen((short) 123);
            ChoiceScreen picker = (ChoiceScreen) canvas.subScreen;
            // scrolled down three rows, the fifth row selected; the map moves and six are left
            picker.scrollOffset = 3;
            picker.selectedIndex = 4;
            for (int i = 0; i < 6; i++) {
                MapRenderer.nearbyObjects.removeElementAt(0);
            }
            canvas.refreshScreens();
            String shown = AppRunner.shownText(picker::paint);
            for (int i = 6; i < 12; i++) {
                assertTrue(shown, shown.contains("Near" + i));
            }
            // the last row selected, then one fewer: the new last row is selected
            picker.selectedIndex = 5;
            MapRenderer.nearbyObjects.removeElementAt(0);
            canvas.refreshScreens();
            assertEquals(4, picker.selectedIndex);
        } finally {
            MapRenderer.nearbyObjects = nearby;
            canvas.closeSubAndRefresh();
        }
    }

    @Test
    public void sendRowOfAMenuShowsTheLocationPin() {
        OptionList menu = new OptionList(canvas, 0, new short[] {9}, null, Resources.optionsTitle);
        assertNotNull(AppRunner.shownAt(AppRunner.shown(menu::paint), Images.locationPins[0]));
    }

    @Test
    public void localisationWithNoRowToChooseTakesTheKeys() throws Exception {
        // Both flags are saved and restored, because the store is shared with later tests.
        boolean noCellInfo = AppStore.noCellInfo;
        boolean gps = AppStore.locationApiPresent;
        // no cell id and no GPS: every row of the first tab is off
        AppStore.noCellInfo = true;
        AppStore.locationApiPresent = false;
        try {
            canvas.closeAlert();
            canvas.switchScreen((short) 113);
            // AppRunner.key returns whether the key was taken. It must be, even with no row
            // enabled.
            assertTrue(AppRunner.key(canvas.getKeyCode(Canvas.DOWN)));
        } finally {
            AppStore.noCellInfo = noCellInfo;
            AppStore.locationApiPresent = gps;
            canvas.closeSubAndRefresh();
        }
    }

    @Test
    public void refreshIntervalIsChosenAndSaved() {
        AppStore.updateIntervalIndex = 0;
        canvas.closeAlert();
        canvas.switchScreen((short) 115);
        SubMenuScreen screen = (SubMenuScreen) canvas.subScreen;
        // the second row, "interval" (the list knows its length only once painted)
        screen.selectedIndex = 1;
        key(-6);
        // The key on the interval row sets index 4, and moveRight makes it 5. Index 5 gives an
        // interval of 20.
        assertEquals(4, AppStore.updateIntervalIndex);
        screen.moveRight();
        key(-7);
        assertNull(canvas.subScreen);
        assertEquals(20, AppStore.getUpdateInterval());
        AppStore.updateIntervalIndex = 0;
        // Reloading shows that 5 was stored, not just set in memory. The default is saved back
        // afterwards for other tests.
        AppStore.loadSettings();
        assertEquals(5, AppStore.updateIntervalIndex);
        AppStore.updateIntervalIndex = 0;
        AppStore.saveSettings();
    }

    @Test
    public void chosenLanguageIsKept() throws Exception {
        AppStore.guestSession = false;
        AppStore.languageIndex = 0;
        canvas.closeAlert();
        canvas.switchScreen((short) 116);
        LanguageScreen screen = (LanguageScreen) canvas.subScreen;
        screen.selectedIndex = 2;
        key(-6);
        key(-7);
        // the save thread sets the language before it stores the settings
        AppRunner.waitFor(() -> AppStore.languageIndex == Resources.languageIndexes[2]
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LanguageSaveThread));
        AppStore.languageIndex = 0;
        AppStore.loadSettings();
        assertEquals(Resources.languageIndexes[2], AppStore.languageIndex);
        // Resources are switched back to language 0 as well as the stored index.
        Resources.loadLanguage(0);
        AppStore.languageIndex = 0;
        AppStore.saveSettings();
    }

    @Test
    public void mapFilterStartsWithTheLastGroupUncheckedWhileItsCategoryIsOff() throws Exception {
        logIn();
        // the stand-in's two categories, each under its own heading: the last is the last group
        AppRunner.waitFor(() -> AppStore.feeds.size() == 2);
        PersistentListItem last = (PersistentListItem) AppStore.feeds.lastElement();
        // With the last category off, groupChecked set to null makes code 112 rebuild the groups.
        AppStore.enabledFeedIds.remove(last.itemId);
        AppStore.groupChecked = null;
        try {
            canvas.closeAlert();
            canvas.switchScreen((short) 112);
            assertFalse(AppStore.groupChecked[AppStore.groupChecked.length - 1]);
        } finally {
            // The category is enabled again even if the assert fails.
            AppStore.enabledFeedIds.put(last.itemId, last.itemId);
            AppStore.groupChecked = null;
            canvas.closeSubAndRefresh();
        }
    }

    @Test
    public void changedMapFilterIsSavedOnTheServer() throws Exception {
        logIn();
        int version = AppStore.mapSettingsVersion;
        canvas.closeAlert();
        canvas.switchScreen((short) 112);
        // toggles the "all" row, then leaves the filter
        key(-6);
        key(-7);
        // The version changes only once the server has taken the new filter.
        AppRunner.waitFor(() -> AppStore.mapSettingsVersion != version);
    }

    @Test
    public void providerCheckWithoutSmsProviderGoesBackToLogin() throws Exception {
        canvas.closeAlert();
        canvas.switchScreen((short) 214);
        // the stand-in offers no SMS provider: the check ends on its error, whose OK returns to the login form
        AppRunner.waitFor(() -> canvas.alertScreen != null && !(canvas.alertScreen instanceof ProviderCheckTask));
        // The message field is private, so it is read by reflection.
        java.lang.reflect.Field message = BuddyListForm.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals(Resources.providersErrorText, message.get(canvas.alertScreen));
        key(-6);
        assertTrue(canvas.formScreen instanceof LoginScreen);
        canvas.clearFormScreen();
    }

    @Test
    public void statusTextIsSentToTheServer() throws Exception {
        logIn();
        AppStore.currentItem = AppStore.account;
        canvas.switchScreen((short) 316);
        EditDescScreen form = (EditDescScreen) canvas.formScreen;
        ((TextField) form.inputItems.elementAt(0)).setString("Out for coffee");
        form.onAccept();
        AppRunner.waitFor(() -> "Out for coffee".equals(AppStore.account.description));
        // A fresh login answers with the stored status text in "i".
        JsonObject login = new JsonArray(AppRunner.post("login", "un=" + USER + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        assertEquals("Out for coffee", login.getString("i"));
    }

    @Test
    public void locationAddressIsSentToTheServer() throws Exception {
        logIn();
        JsonObject made = new JsonObject(AppRunner.post("locations/add_user_location", "PHPSESSID=" + AppStore.sessionId
                + "&n=Office&i=work&a=52.37&o=4.89&pb=0&ci=1"));
        ItemData office = new ItemData((Integer) made.get("li"), "Office", 52.37, 4.89, 3);
        AppStore.currentItem = office;
        canvas.switchScreen((short) 314);
        EditAddressScreen form = (EditAddressScreen) canvas.formScreen;
        String[] address = {"Damrak 1", "1012 LG", "Amsterdam", "Netherlands"};
        for (int i = 0; i < address.length; i++) {
            ((TextField) form.inputItems.elementAt(i)).setString(address[i]);
        }
        form.onAccept();
        AppRunner.waitFor(() -> "Amsterdam".equals(office.city));
        JsonArray favourites = new JsonArray(AppRunner.post("locations/get_favorites", "PHPSESSID=" + AppStore.sessionId
                + "&a=52.37&o=4.89&am=10&p=0&f="));
        JsonObject saved = favourites.getJSONObject(1);
        assertEquals("Damrak 1", saved.getString("st"));
        assertEquals("Netherlands", saved.getString("cy"));
    }

    @Test
    public void twitterConnectLinksTheAccount() throws Exception {
        logIn();
        AppStore.account.twitterLinked = false;
        canvas.switchScreen((short) 309);
        SocialConnectScreen form = (SocialConnectScreen) canvas.formScreen;
        ((TextField) form.inputItems.elementAt(0)).setString("dialogtweets");
        ((TextField) form.inputItems.elementAt(1)).setString("tweetpass");
        form.onAccept();
        AppRunner.waitFor(() -> AppStore.account.twitterLinked);
        JsonObject login = new JsonArray(AppRunner.post("login", "un=" + USER + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        // After linking, the login answer reports "sync" for the Twitter field.
        assertEquals("sync", login.getString("tw"));
    }

    @Test
    public void addBuddyScreenSendsARequestToTheChosenPerson() throws Exception {
        logIn();
        String[] other = otherUser("dialogstranger");
        Waypoint stranger = new Waypoint(Integer.valueOf(other[0]), "dialogstranger", 2);
        AppStore.publicUsers = new Vector();
        AppStore.publicUsers.addElement(stranger);
        canvas.closeAlert();
        canvas.switchScreen((short) 125);
        assertNotNull(canvas.subScreen);
        key(-6);
        // the request shows in the other user's next poll
        AppRunner.waitFor(() -> AppRunner.post("poll", "PHPSESSID=" + other[1] + "&fp=1").indexOf("\"un\":\"" + USER + "\"") > 0);
    }
}
