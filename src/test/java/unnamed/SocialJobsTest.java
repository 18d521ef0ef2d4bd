package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Social networks, search, help, adverts, the desktop image and SMS registration, worked in the
 * MIDlet started in this JVM against the backend stand-in. The emulator reports each URL that the
 * MIDlet hands to the phone (MIDlet.platformRequest) as a message; the tests read those, and the
 * SMS stand-in's printed messages.
 */
public class SocialJobsTest {

    private static final String PASSWORD = "secret1";
    /**
     * watch() strips exactly this prefix from the emulator's message, so if the emulator's wording
     * changes, nothing reaches opened and every wait on it goes on.
     */
    private static final String ASKED = "MIDlet requests that the device handle the following URL: ";

    /** The URLs the app asked the phone to open, and the lines printed (the SMS stand-in's among them). */
    private static final List<String> opened = new CopyOnWriteArrayList<>();
    /**
     * Both lists are filled from other threads while the test thread streams over them;
     * copy-on-write lets them be read without a lock and without ConcurrentModificationException.
     */
    private static final List<String> printed = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void watch() {
        // Registered once for the whole class, so URLs from every test accumulate; nothing is ever
        // removed.
        Message.addListener((level, title, text, error) -> {
            if (text.startsWith(ASKED)) {
                opened.add(text.substring(ASKED.length()));
            }
        });
        PrintStream out = System.out;
        // Only println(String) is overridden; text printed through print or other println
        // overloads passes through without being recorded.
        System.setOut(new PrintStream(out, true) {
            public void println(String line) {
                printed.add(line);
                super.println(line);
            }
        });
        // no advert until the advert test asks the stand-in for one
        System.setProperty("backend.advert", "");
    }

    /** The app, signed in (as the user of the first sign-in in this JVM), with no dialog open. */
    private static MainCanvas app() throws Exception {
        // A missing session id and the text "null" both count as signed out; either one makes
        // app() sign in again.
        if (MainCanvas.instance == null || AppStore.sessionId == null || "null".equals(AppStore.sessionId)) {
            AppRunner.login("socialuser", PASSWORD);
        }
        // the first run's disclaimer stays open over the desktop after the sign-in
        MainCanvas.instance.closeAlert();
        return MainCanvas.instance;
    }

    /** A field of the app's advert banner. */
    private static Object banner(String name) {
        try {
            // Looked up by name at run time, so renaming a field of AdvertBanner fails here with
            // an AssertionError, not at compile time.
            Field f = AdvertBanner.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(MainCanvas.instance.adBanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The banner's thread. */
    private static ThreadInfo bannerThread() {
        // The first thread with any AdvertBanner frame is taken; if two such threads exist, the
        // one listed first in the dump wins.
        for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(AdvertBanner.class.getName())) {
                    return thread;
                }
            }
        }
        throw new AssertionError("the banner has no thread");
    }

    /** The object that the banner's thread waits on now, as its identity hash; 0 if none. */
    private static int bannerWaitsOn() {
        ThreadInfo thread = bannerThread();
        // Identity hashes can collide, so matching on them is very likely but not certain to name
        // the same object.
        return thread.getLockInfo() == null ? 0 : thread.getLockInfo().getIdentityHashCode();
    }

    /**
     * From the desktop, once the banner's thread waits for its next request, shows the screen and
     * waits until the thread shows the banner for its time. The screen raises the banner and wakes
     * the thread, and its last call can end the wait that the woken thread has just begun: the
     * banner goes at once, for 30 s. Holding the banner's lock, the test lets the thread go on only
     * after the screen has come, as it does most times.
     */
    private static void showWithBanner(MainCanvas app, short screen) throws InterruptedException {
        app.switchScreen((short) 9);
        // The wait on the banner object itself is the thread's idle wait for its next request.
        AppRunner.waitFor(() -> bannerWaitsOn() == System.identityHashCode(app.adBanner));
        // While this thread holds the banner's monitor, the banner thread cannot return from
        // wait(), because it must first take the monitor back. So the screen switch completes
        // before the thread goes on.
        synchronized (app.adBanner) {
            app.switchScreen(screen);
        }
        // Read after the switch; the thread waits on this object while the banner is shown.
        int buffer = System.identityHashCode(banner("buffer"));
        AppRunner.waitFor(() -> bannerWaitsOn() == buffer
                && app.adBanner.paintArrow(Image.createImage(1, 1).getGraphics()));
    }

    /** The heading and the text of the dialog shown now. */
    private static String alert(MainCanvas app) throws Exception {
        // message is private to BuddyListForm, so the dialog shown must be a BuddyListForm or a
        // subclass, or get throws.
        Field message = BuddyListForm.class.getDeclaredField("message");
        message.setAccessible(true);
        return app.alertScreen.title + "|" + message.get(app.alertScreen);
    }

    /** Waits for the URL that starts so to be handed to the phone; returns it. */
    private static String openedUrl(String start) throws Exception {
        AppRunner.waitFor(() -> opened.stream().anyMatch(u -> u.startsWith(start)));
        // opened only grows, so a URL with the same start from an earlier test is returned at
        // once.
        return opened.stream().filter(u -> u.startsWith(start)).findFirst().get();
    }

    /** Opens the page as the phone's browser would, through the same proxy. */
    private static void browse(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test; the body is closed without being read.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Presses the right soft key on the row of the profile tab of the settings screen (code 5). */
    private static MainMenuScreen profileRow(MainCanvas app, int row) throws Exception {
        app.switchScreen((short) 5);
        MainMenuScreen menu = (MainMenuScreen) app.mainScreen;
        // The selection fields are set directly instead of being moved with keys; the key press
        // then acts on that row.
        menu.selectedTab = 1;
        menu.tabs[1].selectedIndex = row;
        AppRunner.key(-5);
        return menu;
    }

    private static String rowName(MainMenuScreen menu, int row) {
        return ((IconItem) menu.tabs[1].items.elementAt(row)).name;
    }

    @Test
    public void socialNetworksConnectThroughTheBrowserAndDisconnect() throws Exception {
        MainCanvas app = app();
        Integer me = AppStore.account.id;
        // Rows 6, 7 and 8 are Facebook, Twitter and Hyves, as the label checks below confirm.
        profileRow(app, 6);
        AppRunner.waitFor(() -> app.alertScreen != null);
        AppRunner.key(-6);
        // The "&" after the id stops user 1 from matching an api key of user 12.
        String tos = openedUrl("http://m.facebook.com/tos.php?api_key=stand-in-" + me + "&");
        // 6 is the length of "&next=". This assumes next comes before cancel; the value is still
        // URL-encoded inside tos.
        String next = tos.substring(tos.indexOf("&next=") + 6, tos.indexOf("&cancel="));
        browse(URLDecoder.decode(next, "UTF-8"));

        profileRow(app, 8);
        AppRunner.waitFor(() -> app.alertScreen != null);
        AppRunner.key(-6);
        browse(openedUrl("http://www.social.example/v05/settings/save_hyves?ui=" + me + "&r=0"));

        profileRow(app, 7);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof SocialConnectScreen);
        AppRunner.type(0, "socialtweets");
        AppRunner.type(1, "tweetpass");
        AppRunner.command(Command.OK);

        PollTask.pollNow = true;
        // Waited for after forcing a poll, instead of waiting for the next scheduled one.
        AppRunner.waitFor(() -> AppStore.account.facebookLinked && AppStore.account.hyvesLinked && AppStore.account.twitterLinked);
        app.closeAlert();
        app.switchScreen((short) 5);
        MainMenuScreen menu = (MainMenuScreen) app.mainScreen;
        assertEquals(Resources.facebookDisconnectLabel, rowName(menu, 6));
        assertEquals(Resources.twitterDisconnectLabel, rowName(menu, 7));
        assertEquals(Resources.hyvesDisconnectLabel, rowName(menu, 8));

        for (int row = 6; row <= 8; row++) {
            profileRow(app, row);
            AppRunner.waitFor(() -> app.alertScreen != null);
            assertTrue(alert(app).contains(Resources.successTitle));
            app.closeAlert();
        }
        assertTrue(!AppStore.account.facebookLinked && !AppStore.account.hyvesLinked && !AppStore.account.twitterLinked);
        // The server's own state must show all three links empty, not only the app's flags.
        String state = AppRunner.post("poll", "PHPSESSID=" + AppStore.sessionId + "&fp=1");
        assertTrue(state, state.contains("\"fb\":\"\",\"hy\":\"\",\"tw\":\"\""));
    }

    @Test
    public void disconnectRefusedForAnEndedSessionShowsAnErrorAndKeepsTheLinks() throws Exception {
        MainCanvas app = app();
        for (String network : new String[] {"facebook", "hyves"}) {
            // These links are made on the server directly, without going through the app's
            // screens.
            AppRunner.post("settings/save_" + network, "ui=" + AppStore.account.id + "&r=0");
        }
        AppRunner.post("settings/save_twitter", "PHPSESSID=" + AppStore.sessionId + "&un=socialtweets");
        PollTask.pollNow = true;
        AppRunner.waitFor(() -> AppStore.account.facebookLinked && AppStore.account.hyvesLinked && AppStore.account.twitterLinked);
        // the server ends the session; the phone's poll, which would say so first, has stopped
        AppRunner.stopPolling(app);
        AppRunner.post("logout", "PHPSESSID=" + AppStore.sessionId);
        for (int row = 6; row <= 8; row++) {
            profileRow(app, row);
            AppRunner.waitFor(() -> app.alertScreen != null);
            // The text is passed as the assertion message, so a failure shows the dialog's
            // content.
            assertTrue(alert(app), alert(app).startsWith(Resources.errorTitle + "|"));
            app.closeAlert();
        }
        assertTrue(AppStore.account.facebookLinked && AppStore.account.hyvesLinked && AppStore.account.twitterLinked);
        // the next test logs in again
        PollTask.initialized = false;
        app.resetSession();
    }

    @Test
    public void searchFromTheMapFindsABuddyByPartOfTheName() throws Exception {
        MainCanvas app = app();
        AppRunner.post("register", "un=Zoltanfinder&v=0.5&ps=" + PASSWORD);
        JsonObject other = new JsonArray(AppRunner.post("login", "un=Zoltanfinder&ps=" + PASSWORD + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        AppRunner.post("users/add_buddy", "PHPSESSID=" + AppStore.sessionId + "&ui=" + other.getInt("ui"));
        // The buddy request is answered with the other user's session (psi).
        AppRunner.post("users/response_add_buddy", "PHPSESSID=" + other.getString("psi") + "&ui=" + AppStore.account.id + "&rs=1");
        Integer buddy = new Integer(other.getInt("ui"));
        // The assignment is true, so each check asks for a poll again until the buddy arrives.
        AppRunner.waitFor(() -> (PollTask.pollNow = true) && AppStore.itemsById.containsKey(buddy));

        String[] terms = {"zoltan", "nobody by this name"};
        for (int i = 0; i < terms.length; i++) {
            OptionList.handleAction(app, (short) 3);
            AppRunner.waitFor(() -> app.formScreen instanceof SearchScreen);
            assertEquals("[Search, Previous results, Back]", java.util.Arrays.toString(app.formScreen.commandLabels));
            AppRunner.type(0, terms[i]);
            AppRunner.command(Command.OK);
            AppRunner.waitFor(() -> app.mainScreen instanceof SearchResultsScreen);
            // the rows after the list's fixed first row
            ItemList people = ((SearchResultsScreen) app.mainScreen).tabs[0];
            // Copies the rows after the fixed ones, because subList is only a view of items.
            Vector found = new Vector(people.items.subList(people.fixedItems.length, people.items.size()));
            // The first term matches one person and the second matches none; the term labels the
            // failure.
            assertEquals(terms[i], i == 0 ? 1 : 0, found.size());
            if (i == 0) {
                assertEquals("Zoltanfinder", ((MapObject) found.elementAt(0)).name);
            }
            // Each round starts from the same screen.
            app.switchScreen((short) 9);
        }
    }

    @Test
    public void everyHelpPageOpensWithTheDisclaimerReadOnlyAndTheMapHelp() throws Exception {
        MainCanvas app = app();
        // Taken from the canvas, because the code of the down key varies by device.
        int down = app.getKeyCode(Canvas.DOWN);
        app.switchScreen((short) 7);
        assertTrue(app.mainScreen instanceof HelpMenuForm);
        // the seven pages of the first level, then the seven of "about"
        for (int level = 0; level < 2; level++) {
            for (int page = 0; page < 7; page++) {
                AppRunner.key(-5);
                assertNotNull("page " + level + "." + page, app.alertScreen);
                assertTrue(alert(app).length() > 10);
                AppRunner.key(-6);
                AppRunner.key(down);
            }
            // On the first level, the row after the seven pages opens "about".
            if (level == 0) {
                AppRunner.key(-5);
            }
        }
        // back from "about" to the first level, then to its last row: the disclaimer
        AppRunner.key(-7);
        for (int i = 0; i < 8; i++) {
            AppRunner.key(down);
        }
        AppRunner.key(-5);
        assertTrue(app.alertScreen instanceof DisclaimerScreen);
        // Must be the very same array, not an equal copy.
        assertSame(Resources.privacyLabels, app.alertScreen.labels);
        AppRunner.key(-6);
        assertEquals(null, app.alertScreen);
        assertEquals(7, app.screenId);

        OptionList.handleAction(app, (short) 7);
        assertEquals("Map help|" + Resources.helpText, alert(app));
        // it names the keys the map reads: m centres on you
        String shown = AppRunner.shownText(app.alertScreen::paint);
        assertTrue(shown, shown.contains("Press m to center on your own position. Press 5 or the middle key"));
        app.closeAlert();
    }

    @Test
    public void advertShowsOnTheFriendsScreenAndItsClickOpensTheLink() throws Exception {
        MainCanvas app = app();
        try {
            // no advert yet (since the start): the friends screen shows the app's own banner
            showWithBanner(app, (short) 2);
            // Set only after the first banner shows, so the request that follows the click brings
            // this advert.
            System.setProperty("backend.advert", "Coffee at the corner");
            AppRunner.key(-5);
            AppRunner.waitFor(() -> opened.contains("http://www.app.example"));

            // the click hid the banner; its next request brings the stand-in's text advert
            AppRunner.waitFor(() -> Byte.valueOf((byte) 0).equals(banner("state")));
            showWithBanner(app, (short) 4);
            assertNotNull(banner("lines"));
            assertEquals("Coffee at the corner", banner("title"));
            AppRunner.key(-5);
            AppRunner.waitFor(() -> opened.contains("http://www.app.example/advert"));
        } finally {
            // Restored even on failure, so later tests see no advert.
            System.setProperty("backend.advert", "");
        }
    }

    @Test
    public void loginWithDeskImageShowsItsCellOnTheDesktopAndOpensItsLink() throws Exception {
        // Set only around this sign-in and cleared afterwards.
        System.setProperty("backend.deskLink", "http://www.app.example/desk");
        try {
            PollTask.initialized = false;
            AppRunner.login("socialdesk", PASSWORD);
            AppRunner.waitFor(() -> MenuScreen.bookmarkLoaded);
        } finally {
            System.clearProperty("backend.deskLink");
        }
        MainCanvas app = MainCanvas.instance;
        assertEquals(320, Images.bookmarkImage.getWidth());
        app.closeAlert();
        app.switchScreen((short) 9);
        int right = app.getKeyCode(Canvas.RIGHT);
        for (int i = 0; i < 5; i++) {
            AppRunner.key(right);
        }
        AppRunner.key(-5);
        openedUrl("http://www.app.example/desk");
    }

    @Test
    public void smsRegistrationSendsTheProvidersSmsOrSaysItIsUnavailable() throws Exception {
        MainCanvas app = app();
        app.switchScreen((short) 212);
        AppRunner.key(-6);
        // SmsRegisterTask is itself the alert while it works, so the wait is for the dialog that
        // replaces it.
        AppRunner.waitFor(() -> app.alertScreen != null && !(app.alertScreen instanceof SmsRegisterTask));
        assertTrue(alert(app).contains(Resources.providersErrorText));
        app.closeAlert();

        System.setProperty("backend.smsNumber", "3311");
        try {
            app.switchScreen((short) 212);
            AppRunner.key(-6);
            AppRunner.waitFor(() -> printed.stream().anyMatch(l -> l.startsWith("SMS to sms://3311: REG ")));
        } finally {
            System.clearProperty("backend.smsNumber");
        }
        app.closeAlert();
    }
}

