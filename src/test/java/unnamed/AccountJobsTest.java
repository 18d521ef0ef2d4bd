package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The account and session jobs, worked in the MIDlet started in this JVM against the stand-in
 * backend: first run, registration, login, remembered login across a new start, guest, logout,
 * an expired session, a lost connection, exit and pause, and the login form's alternate command.
 */
public class AccountJobsTest {

    private static int users = 0;

    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start(true);
    }

    /** The running app; after an exit the emulator starts the MIDlet again, its record stores kept. */
    private static MainCanvas app() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof org.torvevio.nulaz.Nulaz)) {
            MainCanvas.instance = null;
            PollTask.initialized = false;
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
            // the start has ended on its screen: past the loading screen (code 1), which switches on
            AppRunner.waitFor(() -> MainCanvas.instance != null && MainCanvas.instance.splashReady
                    && (MainCanvas.instance.screenId > 1 || MainCanvas.instance.alertScreen != null
                    || MainCanvas.instance.formScreen != null));
            return MainCanvas.instance;
        }
        MainCanvas app = MainCanvas.instance;
        // a phone reaches the login forms only with no session polling: end the one a test left
        AppRunner.stopPolling(app);
        PollTask.initialized = false;
        AppStore.guestSession = false;
        app.resetSession();
        app.closeAlert();
        app.clearFormScreen();
        return app;
    }

    private static String newUser() {
        return "acct" + (++users) + Long.toString(System.nanoTime() % 100000L, 36);
    }

    /** The title and text of the dialog shown now. */
    private static String alertText(MainCanvas app) {
        try {
            Field message = BuddyListForm.class.getDeclaredField("message");
            message.setAccessible(true);
            return app.alertScreen.title + " " + message.get(app.alertScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a dialog is up and takes the keys. */
    private static boolean alertShown(MainCanvas app) {
        return app.alertScreen != null && MainCanvas.activeLayer == 1 && app.display.getCurrent() == app;
    }

    private static String post(String call, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service.example/v05/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static void fillLoginForm(MainCanvas app, String user, String password) throws Exception {
        AppRunner.waitFor(() -> app.formScreen instanceof LoginScreen && app.display.getCurrent() == app.formScreen);
        AppRunner.type(0, user);
        AppRunner.type(1, password);
    }

    /** Leaves the app as the desktop's exit dialog does: polling stopped, settings saved, MIDlet ended. */
    private static void exitApp(MainCanvas app) throws Exception {
        app.switchScreen((short) 102);
        AppRunner.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof org.torvevio.nulaz.Nulaz));
    }

    @Test
    public void declineOnTheDisclaimerEndsTheMidlet() throws Exception {
        MainCanvas app = app();
        app.switchScreen((short) 201);
        // a press alone: the MIDlet may be gone before the release
        AppRunner.display().keyPressed(-7);
        AppRunner.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof org.torvevio.nulaz.Nulaz));
        assertNull(app.nulaz.display);
    }

    @Test
    public void registrationChecksTheFormTheTakenNameAndOffersTheWizard() throws Exception {
        MainCanvas app = app();
        app.switchScreen((short) 103);
        ((LoginChoiceScreen) app.subScreen).selectedIndex = 2;
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof RegisterTask);
        // two different passwords: the alert says so
        AppRunner.type(0, "abc");
        AppRunner.type(1, "secret1");
        AppRunner.type(2, "secret2");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app));
        assertEquals("Error The passwords do not match.", alertText(app));
        AppRunner.key(-6);
        AppRunner.type(0, "ab");
        AppRunner.type(1, "abc");
        AppRunner.type(2, "abc");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app));
        assertTrue(alertText(app).contains(Resources.getPasswordRequirement()));
        // OK on the refusal gives the form back for another try
        AppRunner.key(-6);
        assertTrue(app.display.getCurrent() instanceof RegisterTask);
        // the password takes letters and digits only, as the name does
        AppRunner.type(0, "abcd");
        AppRunner.type(1, "pass&1");
        AppRunner.type(2, "pass&1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app));
        assertTrue(alertText(app), alertText(app).contains(Resources.invalidCharsText + "&"));
        AppRunner.key(-6);

        String taken = newUser();
        AppRunner.register(taken, "secret1");
        AppRunner.type(0, taken);
        AppRunner.type(1, "secret1");
        AppRunner.type(2, "secret1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app));
        assertTrue(alertText(app).contains(Resources.errorTaken));
        AppRunner.key(-6);

        AppRunner.type(0, newUser());
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.alertScreen instanceof ConfirmScreen && alertShown(app));
        assertTrue(AppStore.sessionId != null);
        // "No": the desktop
        AppRunner.key(-7);
        assertNull(app.alertScreen == null ? null : alertText(app));
        assertEquals(9, app.screenId);
    }

    @Test
    public void wrongPasswordReturnsToTheFormAndTheRightOneOpensTheChosenScreen() throws Exception {
        MainCanvas app = app();
        String user = newUser();
        AppRunner.register(user, "secret1");
        app.switchScreen((short) 301);
        fillLoginForm(app, user, "wrong1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app) && alertText(app).contains(Resources.errorLoginFailed));
        AppRunner.key(-6);

        fillLoginForm(app, user, "secret1");
        AppStore.startScreen = 0;
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.mainScreen instanceof HomeScreen && AppStore.sessionId != null);
        AppStore.startScreen = 3;
        assertEquals(user, AppStore.account.name);
    }

    @Test
    public void passwordWithSignsLogsIn() throws Exception {
        MainCanvas app = app();
        String user = newUser();
        // made on another phone: the stand-in reads "pa&ss+1"
        AppRunner.register(user, "pa%26ss+1");
        app.switchScreen((short) 301);
        fillLoginForm(app, user, "pa&ss+1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.screenId == 9 && PollTask.initialized && AppStore.sessionId != null);
        assertEquals(user, AppStore.account.name);
    }

    @Test
    public void rememberedPasswordLogsInAtTheNextStartUntilTurnedOff() throws Exception {
        MainCanvas app = app();
        String user = newUser();
        AppRunner.register(user, "secret1");
        app.switchScreen((short) 301);
        fillLoginForm(app, user, "secret1");
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(2)).setSelectedIndex(0, true);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.screenId == 9 && PollTask.initialized);
        exitApp(app);

        // a new start knows the password from the record store alone
        AppStore.password = null;
        MainCanvas next = app();
        AppRunner.waitFor(() -> next.screenId == 9 && PollTask.initialized && AppStore.sessionId != null);
        assertNull(next.formScreen);
        assertEquals(user, AppStore.account.name);

        // Settings, first tab, the "remember" row
        next.switchScreen((short) 5);
        MainMenuScreen settings = (MainMenuScreen) next.mainScreen;
        settings.selectedTab = 0;
        settings.tabs[0].selectedIndex = 6;
        AppRunner.key(-5);
        assertFalse(AppStore.rememberPassword);
        exitApp(next);

        MainCanvas third = app();
        AppRunner.waitFor(() -> third.formScreen instanceof LoginScreen);
        assertEquals(user, third.formScreen.getText2(0));
        assertEquals("", third.formScreen.getText2(1));
        assertNull(AppStore.sessionId);
    }

    @Test
    public void guestSeesPublicPeopleAndGetsTheOfflineAlertForMessages() throws Exception {
        String other = newUser();
        AppRunner.register(other, "secret1");
        String login = post("login", "un=" + other + "&ps=secret1&p=null&v=0.5&am=10");
        String session = new JsonArray(login).getJSONObject(0).getString("psi");
        post("poll", "PHPSESSID=" + session + "&fp=1&a=52.3729&o=4.8936");

        MainCanvas app = app();
        app.switchScreen((short) 103);
        ((LoginChoiceScreen) app.subScreen).selectedIndex = 0;
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.screenId == 9 && PollTask.initialized);
        assertTrue(AppStore.guestSession);
        assertEquals("guestuser", AppStore.account.name);

        app.switchScreen((short) 2);
        HomeScreen friends = (HomeScreen) app.mainScreen;
        if (friends.selectedTab != 1) {
            AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        }
        AppRunner.waitFor(() -> {
            for (int i = 0; friends.tabs[1].items != null && i < friends.tabs[1].items.size(); i++) {
                Object row = friends.tabs[1].items.elementAt(i);
                if (row instanceof MapObject && other.equals(((MapObject) row).name)) {
                    return true;
                }
            }
            return false;
        });

        app.switchScreen((short) 4);
        assertEquals("Offline Please try again later.", alertText(app));
        assertTrue(app.mainScreen instanceof HomeScreen);
        app.closeAlert();
    }

    @Test
    public void logoutFromTheSettingsEndsTheSessionAndShowsTheLoginChoice() throws Exception {
        app();
        MainCanvas app = AppRunner.login(newUser(), "secret1");
        String session = AppStore.sessionId;
        app.switchScreen((short) 5);
        MainMenuScreen settings = (MainMenuScreen) app.mainScreen;
        settings.selectedTab = 0;
        settings.tabs[0].selectedIndex = 7;
        AppRunner.key(-5);
        AppRunner.waitFor(() -> app.subScreen instanceof LoginChoiceScreen);
        assertNull(app.pollTask);
        assertEquals("{\"r\":-1}", post("poll", "PHPSESSID=" + session + "&fp=1"));
    }

    @Test
    public void afterAnExpiredSessionTheLoginFormLogsInAgain() throws Exception {
        app();
        String user = newUser();
        MainCanvas app = AppRunner.login(user, "secret1");
        String session = AppStore.sessionId;
        post("logout", "PHPSESSID=" + session);
        PollTask.pollNow = true;
        AppRunner.waitFor(() -> app.alertScreen instanceof ResetScreen && alertShown(app));
        // the user reads it: a poll already under way may show it once more meanwhile
        Thread.sleep(1000L);
        AppRunner.key(-6);
        fillLoginForm(app, user, "secret1");
        assertEquals(user, app.formScreen.getText2(0));
        AppRunner.type(1, "secret1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.screenId == 9 && PollTask.initialized && AppStore.sessionId != null);
        assertNotEquals(session, AppStore.sessionId);
        assertTrue(post("poll", "PHPSESSID=" + AppStore.sessionId + "&fp=1").startsWith("[1"));
    }

    @Test
    public void unreachableServerOffersRetryWhichSucceedsOnceItAnswers() throws Exception {
        MainCanvas app = app();
        // a new start logs the last user in again: that poll would take the retry dialog
        AppRunner.stopPolling(app);
        // the last user's requests end first: one that failed on the broken route would take the
        // retry dialog, and one after the session was dropped brings a 'login required' (Back)
        AppRunner.waitFor(() -> !AppRunner.requestUnderWay());
        if (app.alertScreen instanceof ResetScreen) {
            AppRunner.key(-7);
        }
        String user = newUser();
        AppRunner.register(user, "secret1");
        String port = System.getProperty("https.proxyPort");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            app.switchScreen((short) 301);
            fillLoginForm(app, user, "secret1");
            AppRunner.command(Command.OK);
            AppRunner.waitFor(() -> app.alertScreen instanceof ProgressScreen && alertShown(app));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        AppRunner.key(-6);
        AppRunner.waitFor(() -> PollTask.initialized && AppStore.sessionId != null);
        assertEquals(user, AppStore.account.name);
    }

    @Test
    public void pauseStopsPollingResumeRestartsItAndTheExitDialogEndsTheMidlet() throws Exception {
        app();
        MainCanvas app = AppRunner.login(newUser(), "secret1");
        // the poll has ended its login: a pause within it, and the resume, would start a second
        // login that marks the next start as logged in once this one has ended
        AppRunner.waitFor(() -> PollTask.initialized);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(app.paused);
        assertFalse(app.pollTask.isRunning());
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(app.paused);
        assertTrue(app.pollTask.isRunning());

        // the desktop's soft keys read whole, and so do the exit dialog's Yes and No below its box
        assertTrue(AppRunner.softKeyWhole(app.mainScreen::paint, app.mainScreen.labels[0]));
        assertTrue(AppRunner.softKeyWhole(app.mainScreen::paint, app.mainScreen.labels[1]));
        AppRunner.key(-7);
        AppRunner.waitFor(() -> alertShown(app) && alertText(app).contains(Resources.exitText));
        assertTrue(AppRunner.softKeyWhole(app.alertScreen::paint, Resources.yesNoLabels[0]));
        assertTrue(AppRunner.softKeyWhole(app.alertScreen::paint, Resources.yesNoLabels[1]));
        AppRunner.display().keyPressed(-6);
        AppRunner.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof org.torvevio.nulaz.Nulaz));
        assertNull(app.pollTask);
    }

    @Test
    public void loginFormAlternateCommandOpensTheAccountCheckAndBackTheChoice() throws Exception {
        MainCanvas app = app();
        app.switchScreen((short) 301);
        fillLoginForm(app, "forgetful", "");
        AppRunner.command(Command.HELP);
        // 214 asks the stand-in for the SMS provider, which it has none of
        AppRunner.waitFor(() -> app.alertScreen != null && alertText(app).contains(Resources.providersErrorText));
        assertEquals("forgetful", AppStore.userName);
        assertEquals("", AppStore.password);
        app.closeAlert();

        app.switchScreen((short) 301);
        AppRunner.waitFor(() -> app.display.getCurrent() == app.formScreen);
        AppRunner.command(Command.BACK);
        AppRunner.waitFor(() -> app.subScreen instanceof LoginChoiceScreen);

        // a user who logged in on this phone before fails a login, then takes the alternate
        // command: with the provider's SMS sent, the user is logged in, not a guest
        String user = newUser();
        AppRunner.login(user, "secret1");
        app();
        app.switchScreen((short) 301);
        fillLoginForm(app, user, "wrong1");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> alertShown(app) && alertText(app).contains(Resources.errorLoginFailed));
        AppRunner.key(-6);
        fillLoginForm(app, user, "");
        System.setProperty("backend.smsNumber", "3311");
        try {
            AppRunner.command(Command.HELP);
            AppRunner.waitFor(() -> app.screenId == 9 && AppStore.sessionId != null);
        } finally {
            System.clearProperty("backend.smsNumber");
        }
        assertFalse(AppStore.guestSession);
        assertEquals(user, AppStore.account.name);
    }
}
