/*
 * Checks how PollTask's private answer steps turn server JSON into shared AppStore state, without
 * letting its own thread run. setUp empties the in-memory stores, resets the AppStore fields the
 * steps write, and builds a PollTask whose worker thread is stopped and joined. Each test then
 * calls the steps directly through reflection. One test feeds the parts of a login answer (account
 * object, favourites array, map settings object); the other feeds a poll answer string with the
 * task's read position set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PollTaskAnswersTest {

    /**
     * A new task is built for each test; it is only ever driven through step(), never through its
     * stopped loop.
     */
    private PollTask task;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        // Memory record stores and emptied tables keep favourites and chats left by an earlier
        // test from satisfying the assertions.
        AppStoreRecordsTest.useMemoryRecordStores();
        Resources.loadLanguage(0);
        AppStoreRecordsTest.emptyTables();
        // A fresh account gives every field the login step fills its default value, so each
        // assertion below shows what the answer set.
        AppStore.account = new Waypoint("");
        AppStore.userName = "anna";
        // Starting at 0 lets the map settings answer's "ts":4 show as a change in the first test.
        AppStore.mapSettingsVersion = 0;
        AppStore.vibrationEnabled = false;
        // a task whose own loop neither logs in, polls nor asks for the cell position
        PollTask.initialized = true;
        AppStore.guestSession = true;
        AppStore.noCellInfo = true;
        task = new PollTask(null, 0, 0);
        // The worker thread is read by reflection so setUp can join it after stop(true); no loop
        // step then runs at the same time as the test's own calls. The join waits at most 5000 ms.
        java.lang.reflect.Field worker = PollTask.class.getDeclaredField("worker");
        worker.setAccessible(true);
        Thread loop = (Thread) worker.get(task);
        task.stop(true);
        loop.join(5000);
    }

    @After
    public void tearDown() {
        // These flags are static, so they are reset here; otherwise the next test class would
        // inherit a task that skips login and polling.
        PollTask.initialized = false;
        AppStore.guestSession = false;
        AppStore.noCellInfo = false;
    }

    /** Runs one of PollTask's private steps on an answer part. */
    private void step(String name, Class type, Object part) throws Exception {
        // The lookup needs the exact parameter type. Any exception the step throws comes back
        // wrapped by invoke and fails the test.
        Method method = PollTask.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(task, part);
    }

    @Test
    public void loginAnswerFillsTheAccountFavouritesAndMapSettings() throws Exception {
        JsonArray answer = new JsonArray("[{\"r\":0,\"psi\":\"abc123\",\"im\":0,\"u\":\"yes\",\"ms\":\"\",\"a\":\"51.5\","
                + "\"o\":\"-0.12\",\"un\":\"anna\",\"i\":\"out for lunch\",\"ui\":7,\"p\":\"tok\",\"pv\":1,\"co\":\"GB\",\"rl\":2,"
                + "\"gn\":2,\"bd\":\"01.02.1990\",\"rt\":4,\"crt\":3,\"ts\":1700000000,\"av\":0,\"fb\":\"sync\",\"hy\":\"\","
                + "\"tw\":\"put\",\"npics\":2,\"pics\":[11,12],\"ss\":2,\"lan\":\"\"},"
                + "[1,{\"li\":30,\"n\":\"Cafe\",\"a\":\"51.51\",\"o\":\"-0.13\",\"st\":\"High St 1\",\"zc\":\"N1\",\"ct\":\"London\","
                + "\"cy\":\"GB\",\"ur\":1,\"if\":0,\"i\":\"coffee\",\"rt\":5,\"crt\":9,\"av\":0,\"f\":\"\",\"npics\":0,\"pics\":[],"
                + "\"ci\":3},1],[0],{\"ts\":4,\"pp\":2,\"cts\":\"1,3,0,0,2,0\",\"rss\":\"-1\"}]");

        // the steps login() takes on a successful answer
        step("applyLoginResponse", JsonObject.class, answer.getJSONObject(0));
        // Element 2 of the answer, [0], is skipped; the map settings object sits at index 3.
        step("applyFavorites", JsonArray.class, answer.getJSONArray(1));
        step("applyMapSettings", JsonObject.class, answer.getJSONObject(3));

        Waypoint account = AppStore.account;
        assertEquals(51.5, account.latitude, 0);
        assertEquals(-0.12, account.longitude, 0);
        assertEquals(new Integer(7), account.id);
        assertEquals("anna", account.name);
        assertEquals("out for lunch", account.description);
        assertEquals("tok", account.note);
        assertEquals(1, account.privacy);
        assertEquals(2, account.onlineStatus);
        assertEquals("GB", account.country);
        assertEquals(2, account.sortOrder);
        assertEquals(2, account.gender);
        // rt 4 and crt 3 of the login object end up as rating and ratingCount.
        assertArrayEquals(new int[] {4, 3}, new int[] {account.rating, account.ratingCount});
        // "sync" and "put" both count as linked, while an empty "hy" leaves hyvesLinked false.
        assertTrue(account.facebookLinked);
        assertFalse(account.hyvesLinked);
        assertTrue(account.twitterLinked);
        assertFalse(account.hasAvatar);
        assertArrayEquals(new int[] {11, 12}, account.pics);

        // Favourites are keyed by the boxed "li" value, 30.
        ItemData cafe = (ItemData) AppStore.favouritesById.get(new Integer(30));
        assertEquals("Cafe", cafe.name);
        assertEquals(3, cafe.type);
        assertEquals("London", cafe.city);
        assertEquals("coffee", cafe.description);
        assertTrue(cafe.flagged);
        assertEquals(3, cafe.category);
        assertArrayEquals(new int[] {5, 9}, new int[] {cafe.rating, cafe.ratingCount});
        assertTrue(AppStore.favouriteList.contains(cafe));
        assertTrue(AppStore.storedFavourites.containsKey(new Integer(30)));

        assertEquals(4, AppStore.mapSettingsVersion);
        assertFalse(AppStore.showFriends);
        assertTrue(AppStore.showOthers);
        assertTrue(AppStore.showSaved[0] && !AppStore.showPublic[0] && AppStore.showSaved[1] && AppStore.showPublic[1]);
        assertTrue(!AppStore.showSaved[4] && AppStore.showPublic[4]);
    }

    @Test
    public void pollAnswerFillsTheAccountChatsAndBuddyRequest() throws Exception {
        // In the string, each object follows a 1, and a trailing 0 closes the list.
        String answer = "[1,{\"rt\":3,\"i\":\"at work\",\"fb\":\"\",\"hy\":\"sync\",\"tw\":\"\",\"npics\":1,\"pics\":[21]},"
                + "1,{\"cid\":5,\"fr\":[\"bob\",\"carl\"],\"ts\":1700000100,\"bo\":\"hello\"},"
                + "1,{\"uid\":12,\"un\":\"dave\"},0]";

        // the steps run() takes on a successful poll answer, from offset 3
        java.lang.reflect.Field pollOffset = PollTask.class.getDeclaredField("pollOffset");
        pollOffset.setAccessible(true);
        // In "[1,{", offset 3 is the opening brace of the state object. The offset is set only
        // once, so the message and user steps start wherever the previous step left the task's
        // offset.
        pollOffset.setInt(task, 3);
        step("applyCurrentState", String.class, answer);
        step("applyMessages", String.class, answer);
        step("applyUsers", String.class, answer);

        assertEquals(3, AppStore.account.rating);
        assertEquals("at work", AppStore.account.description);
        assertTrue(AppStore.account.hyvesLinked);
        assertArrayEquals(new int[] {21}, AppStore.account.pics);

        ChatSession chat = (ChatSession) AppStore.chatsById.get(new Integer(5));
        assertEquals(1, chat.getMessageCount());
        assertEquals("hello", chat.getLastMessageText());
        // The chat's name joins the "fr" senders with ", ".
        assertEquals("bob, carl", chat.getNameAt(0));
        assertTrue(AppStore.unreadChatIds.contains(new Integer(5)));

        // The "uid" and "un" of the last object become the pending buddy request.
        assertEquals(new Integer(12), AppStore.buddyRequestId);
        assertEquals("dave", AppStore.buddyRequestName);
    }
}
