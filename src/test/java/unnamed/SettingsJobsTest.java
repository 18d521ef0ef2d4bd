package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The profile and settings jobs (profile, interests, privacy, the three settings tabs, the setup
 * wizard, the language), worked in the MIDlet started in this JVM against the backend stand-in.
 */
public class SettingsJobsTest {

    private static final String PASSWORD = "secret1";

    /** Another phone logs in: its login answer. */
    private static JsonObject loginFrom(String user) throws Exception {
        // Each call opens a new server session for this user. The first element of the answer
        // carries fields such as co, pv, ss and psi.
        return new JsonArray(AppRunner.post("login", "un=" + user + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10")).getJSONObject(0);
    }

    /** Opens the settings (code 5) and picks the row of the tab, as the left soft key does. */
    private static void settingsRow(MainCanvas app, int tab, int row) throws Exception {
        // An open alert would take the soft key, so it is closed first.
        app.closeAlert();
        app.switchScreen((short) 5);
        MainMenuScreen menu = (MainMenuScreen) app.mainScreen;
        menu.selectedTab = tab;
        menu.tabs[tab].selectedIndex = row;
        // Key -6 is the left soft key; -7 is the right one, which acts as Back.
        AppRunner.key(-6);
    }

    /** Picks the row of the settings page shown now and chooses it with the left soft key. */
    private static void choose(MainCanvas app, int row) throws Exception {
        ((ListScreen) app.subScreen).selectedIndex = row;
        AppRunner.key(-6);
    }

    /** Settings tab 1 row 1 edits the description: saves the text and waits until the account has it. */
    private static void saveDescription(MainCanvas app, String text) throws Exception {
        settingsRow(app, 1, 1);
        AppRunner.waitFor(() -> app.formScreen instanceof EditDescScreen);
        AppRunner.type(0, text);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> text.equals(AppStore.account.description));
    }

    /**
     * Settings tab 0 row 7 logs out (104, then the login choice 103). The previous user's poll goes
     * on with the step it was in, and a request it sent as the session ended brings "login
     * required": the choice takes keys once that poll has ended, and Back closes such an alert.
     */
    private static void logOut(MainCanvas app) throws Exception {
        // The running poll thread is caught before logging out, so the wait can be for that very
        // thread to end.
        Thread poll = AppRunner.pollThread(app);
        settingsRow(app, 0, 7);
        AppRunner.waitFor(() -> app.subScreen instanceof LoginChoiceScreen && !poll.isAlive());
        if (app.alertScreen instanceof ResetScreen) {
            AppRunner.key(-7);
        }
    }

    /** Logs out, then the login choice's second row logs in again. */
    private static void logOutAndIn(MainCanvas app, String user) throws Exception {
        logOutAndIn(app, user, 9);
    }

    /** The same, landing on the screen with this code. */
    private static void logOutAndIn(MainCanvas app, String user, int screen) throws Exception {
        // The old session is remembered so the wait below can't pass on it before the new login
        // lands.
        String session = AppStore.sessionId;
        logOut(app);
        choose(app, 1);
        AppRunner.waitFor(() -> app.formScreen instanceof LoginScreen);
        AppRunner.type(0, user);
        AppRunner.type(1, PASSWORD);
        AppRunner.command(Command.OK);
        // the poll task has logged in once it is initialized
        AppRunner.waitFor(() -> app.screenId == screen && PollTask.initialized && AppStore.sessionId != null
                && !AppStore.sessionId.equals(session));
    }

    /** Logs in as a new user; a user logged in already logs out first, as PollTask logs in once a session. */
    private static MainCanvas login(String user) throws Exception {
        if (MainCanvas.instance == null || AppStore.sessionId == null) {
            MainCanvas app = AppRunner.login(user, PASSWORD);
            AppRunner.waitFor(() -> PollTask.initialized);
            return app;
        }
        // The new user is registered first, so the login through the screens finds the account.
        AppRunner.register(user, PASSWORD);
        logOutAndIn(MainCanvas.instance, user);
        return MainCanvas.instance;
    }

    @Test
    public void editedProfileShowsAfterTheNextLogin() throws Exception {
        MainCanvas app = login("profileuser");
        settingsRow(app, 1, 3);
        AppRunner.waitFor(() -> app.formScreen instanceof EditProfileScreen);
        AppRunner.type(0, "profilenew");
        Calendar birthday = Calendar.getInstance();
        // Starting from a fixed instant keeps the time fields from the current clock; only day and
        // year are checked below.
        birthday.setTime(new Date(0L));
        birthday.set(1990, Calendar.MAY, 17);
        ((DateField) app.formScreen.inputItems.elementAt(1)).setDate(birthday.getTime());
        AppRunner.type(2, "NL");
        ((ChoiceGroup) app.formScreen.inputItems.elementAt(3)).setSelectedIndex(1, true);
        // the last choice, sent as gn, is the gender: Male
        ChoiceGroup gender = (ChoiceGroup) app.formScreen.inputItems.elementAt(4);
        assertEquals("Gender: Male", ((javax.microedition.lcdui.StringItem) app.formScreen.itemLabels.elementAt(4)).getText()
                + ": " + gender.getString(0));
        gender.setSelectedIndex(0, true);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> {
            try {
                // Any failure while asking counts as "not yet", so waitFor keeps trying.
                return "NL".equals(loginFrom("profilenew").getString("co"));
            } catch (Exception e) {
                return false;
            }
        });
        // Cleared so the wait below proves the new login filled the country again.
        AppStore.account.country = "";
        logOutAndIn(app, "profilenew");
        AppRunner.waitFor(() -> "NL".equals(AppStore.account.country));
        assertEquals("profilenew", AppStore.account.name);
        assertEquals(1, AppStore.account.sortOrder);
        // Choice index 0 (Male) comes back as gender 1.
        assertEquals(1, AppStore.account.gender);
        Calendar shown = Calendar.getInstance();
        shown.setTime(AppStore.account.birthDate);
        assertEquals(17, shown.get(Calendar.DAY_OF_MONTH));
        assertEquals(1990, shown.get(Calendar.YEAR));
    }

    @Test
    public void interestsEditedAreSavedAndShownOnTheDetail() throws Exception {
        MainCanvas app = login("interestuser");
        settingsRow(app, 1, 4);
        AppRunner.waitFor(() -> app.formScreen instanceof InterestsEditForm);
        // The nine fields match, in order, the keys cm, jb, fl, mt, sc, pa, sp, ho and fe checked
        // below.
        for (int i = 0; i < 9; i++) {
            AppRunner.type(i, "value" + i);
        }
        AppRunner.command(Command.OK);
        String[] keys = {"cm", "jb", "fl", "mt", "sc", "pa", "sp", "ho", "fe"};
        // Waiting for the last field shows the whole form was saved.
        AppRunner.waitFor(() -> AppRunner.post("settings/get_interests", "PHPSESSID=" + AppStore.sessionId + "&ui="
                + AppStore.account.id).indexOf("value8") > 0);
        JsonObject saved = new JsonObject(AppRunner.post("settings/get_interests", "PHPSESSID=" + AppStore.sessionId
                + "&ui=" + AppStore.account.id));
        for (int i = 0; i < 9; i++) {
            assertEquals("value" + i, saved.getString(keys[i]));
        }
        // saved, the form is gone: a later dialog's OK does not bring it back
        assertEquals(null, app.formScreen);

        // the interests page of the own detail loads them from the server
        Waypoint me = (Waypoint) AppStore.account;
        // Cleared so the wait proves the page fetched them from the server.
        me.aboutMe = me.goingOut = null;
        AppStore.currentItem = me;
        app.switchScreen((short) 101);
        TabbedMenuScreen detail = (TabbedMenuScreen) app.subScreen;
        while (!(detail.getActivePage() instanceof InterestsListForm)) {
            detail.moveRight();
        }
        AppRunner.waitFor(() -> "value0".equals(me.aboutMe) && "value8".equals(me.goingOut));
        // the page shows them a row each, the second below the first
        InterestsListForm page = (InterestsListForm) detail.getActivePage();
        String shown = AppRunner.shownText(page::paint);
        // Field 1 (jb) is shown with the label Job.
        assertTrue(shown, shown.contains("Job: value1"));
        app.closeSubAndRefresh();
    }

    @Test
    public void interestsSavedAfterTheSessionEndedAskForALoginAndAreNotCalledSaved() throws Exception {
        MainCanvas app = login("interestlate");
        settingsRow(app, 1, 4);
        AppRunner.waitFor(() -> app.formScreen instanceof InterestsEditForm);
        // the server ends the session; the phone's poll, which would say so first, has stopped
        AppRunner.stopPolling(app);
        AppRunner.post("logout", "PHPSESSID=" + AppStore.sessionId);
        AppRunner.type(0, "value0");
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.alertScreen instanceof ResetScreen && app.display.getCurrent() == app);
        // The failed save must not report success.
        assertFalse(Resources.savedMessage.equals(AppStore.statusMessage));
        AppRunner.key(-6);
        // The left key on the reset alert ends the local session.
        AppRunner.waitFor(() -> AppStore.sessionId == null);
    }

    @Test
    public void undercoverUserIsNotOnOthersMapsAndPrivacyIsSaved() throws Exception {
        MainCanvas app = login("privacyuser");
        AppRunner.register("privacyother", PASSWORD);
        String other = loginFrom("privacyother").getString("psi");
        // The poll places this user at the same spot the other user searches.
        AppRunner.post("poll", "PHPSESSID=" + AppStore.sessionId + "&a=52.37&o=4.89");
        String nearby = "users/get_public_users";
        String query = "PHPSESSID=" + other + "&a=52.37&o=4.89&am=50&p=0";
        assertTrue(AppRunner.post(nearby, query).indexOf("privacyuser") > 0);

        settingsRow(app, 1, 5);
        AppRunner.waitFor(() -> app.subScreen instanceof SettingsPage);
        // status tab: undercover; profile tab: nobody
        choose(app, 2);
        AppRunner.waitFor(() -> AppRunner.post(nearby, query).indexOf("privacyuser") < 0);
        // The right key moves to the profile tab, where row 2 is nobody, saved as pv 2.
        AppRunner.key(app.getKeyCode(Canvas.RIGHT));
        choose(app, 2);
        AppRunner.waitFor(() -> {
            try {
                return loginFrom("privacyuser").getInt("pv") == 2;
            } catch (Exception e) {
                return false;
            }
        });
        AppRunner.key(-7);
        assertFalse(app.subScreen instanceof SettingsPage);
        // After closing, the server reports ss as 0.
        assertEquals(0, loginFrom("privacyuser").getInt("ss"));
    }

    @Test
    public void settingsPagesAreSavedAndSurviveARestart() throws Exception {
        MainCanvas app = login("settingsuser");
        int right = app.getKeyCode(Canvas.RIGHT);
        // the start sets this when the phone has GPS (JSR-179)
        AppStore.locationApiPresent = true;
        try {
            // tab 0: localisation by GPS on; GPS frequency at an interval, one step on; vibration
            // off; manual zoom 14; the map as opening screen; auto-login on
            System.setProperty("nulaz.gps", "52.37,4.89");
            // Off first, so choosing row 1 is what turns it and the tracker on.
            AppStore.gpsEnabled = false;
            settingsRow(app, 0, 0);
            // the rows name what they open: tab 0 rows 0-5, and tab 1 row 1
            MainMenuScreen menu = (MainMenuScreen) app.mainScreen;
            StringBuffer rows = new StringBuffer();
            for (int i = 0; i < 6; i++) {
                rows.append(((IconItem) menu.tabs[0].items.elementAt(i)).name).append('|');
            }
            assertEquals("Automatic location|GPS frequency|Vibration|Zoom|Language|Opening screen|Description",
                    rows.append(((IconItem) menu.tabs[1].items.elementAt(1)).name).toString());
            choose(app, 1);
            assertTrue(AppStore.gpsEnabled && app.locationTracker != null);
            AppRunner.key(-7);
            settingsRow(app, 0, 1);
            choose(app, 1);
            AppRunner.key(right);
            AppRunner.key(-7);
            settingsRow(app, 0, 2);
            choose(app, 2);
            AppRunner.key(-7);
            settingsRow(app, 0, 3);
            choose(app, 1);
            ((ListScreen) app.subScreen).selectedIndex = 2;
            AppRunner.key(right);
            AppRunner.key(right);
            AppRunner.key(-7);
            // the chosen level is saved with no map opened since
            settingsRow(app, 0, 5);
            choose(app, 2);
            // the chosen opening screen's radio mark sits on its row
            ListScreen opening = (ListScreen) app.subScreen;
            java.util.List<Object> shown = AppRunner.shown(opening::paint);
            String row = (String) shown.stream().filter(o -> o instanceof String && ((String) o).startsWith(opening.items[2] + "@"))
                    .findFirst().orElse(opening.items[2] + "@ not shown");
            Integer mark = AppRunner.shownAt(shown, Images.radioButtonChecked);
            // Each shown row reads "text@x,y": the number after the last comma is its y. The radio
            // mark must sit within half a row height of it.
            assertTrue(row + " / " + mark, mark != null && Math.abs(Integer.parseInt(row.substring(row.lastIndexOf(',') + 1)) - mark) < Layout.rowHeight / 2);
            AppRunner.key(-7);
            settingsRow(app, 0, 6);
            // tab 2: map display without images, in high quality; data volume 50; data counter reset
            settingsRow(app, 2, 1);
            choose(app, 2);
            choose(app, 7);
            AppRunner.key(-7);
            settingsRow(app, 2, 2);
            for (int i = 0; i < 5; i++) {
                AppRunner.key(right);
            }
            AppRunner.key(-7);
            // the data counter counts what goes out and comes in; its left key resets it
            AppStore.bytesSent = AppStore.bytesReceived = AppStore.bytesTotal = 0;
            AppRunner.post("poll", "PHPSESSID=" + AppStore.sessionId);
            assertTrue(AppStore.bytesSent > 0 && AppStore.bytesReceived > 0);
            // Kept so that, after the restart, a lower value proves the reset was stored.
            int counted = AppStore.bytesReceived;
            settingsRow(app, 2, 0);
            AppRunner.key(-6);
            assertEquals(0, AppStore.bytesReceived + AppStore.bytesSent + AppStore.bytesTotal);
            AppRunner.key(-7);

            // a restart: the values go, and the start reads the stores again
            AppStore.gpsIntervalIndex = 0;
            AppStore.vibrationEnabled = AppStore.highQualityTiles = AppStore.autoZoom = AppStore.showImages = true;
            AppStore.savedZoomLevel = 1;
            AppStore.startScreen = 3;
            AppStore.itemsPerRequest = 25;
            AppStore.bytesReceived = counted;
            // Auto-login on means the start restores the password from the stores.
            AppStore.password = null;
            new StartupLoader(app).run();
            MainCanvas.checkStoreState(app);
            assertEquals(5, AppStore.gpsIntervalIndex);
            assertFalse(AppStore.vibrationEnabled);
            assertFalse(AppStore.autoZoom);
            assertEquals(14, AppStore.savedZoomLevel);
            assertEquals(14, MapRenderer.zoomLevel);
            // Start screen 2 makes the next login land on screen code 6, the map.
            assertEquals(2, AppStore.startScreen);
            assertEquals(PASSWORD, AppStore.password);
            assertFalse(AppStore.showImages);
            assertTrue(AppStore.highQualityTiles);
            assertEquals(50, AppStore.itemsPerRequest);
            assertTrue(AppStore.bytesReceived < counted);

            // the next login opens on the map
            AppRunner.register("settingsmap", PASSWORD);
            logOutAndIn(app, "settingsmap", 6);
        } finally {
            // Defaults are put back and saved, so later starts in this JVM don't read this test's
            // choices.
            AppStore.startScreen = 3;
            AppStore.vibrationEnabled = AppStore.autoZoom = AppStore.showImages = true;
            AppStore.highQualityTiles = AppStore.locationApiPresent = false;
            AppStore.itemsPerRequest = 25;
            AppStore.saveSettings();
            // Stops the tracker that turning GPS on started.
            app.stopLocationTracker();
            app.switchScreen((short) 9);
        }
    }

    @Test
    public void setupWizardStepsThroughEveryPage() throws Exception {
        MainCanvas app = login("wizarduser");
        settingsRow(app, 1, 0);
        assertTrue(app.alertScreen instanceof ConfirmScreen);
        // Yes on the confirm starts the wizard. The second left key only dismisses the alert that
        // follows.
        AppRunner.key(-6);
        assertTrue(AppStore.wizardRunning);
        // after the Yes the alert tells that the wizard starts, it does not ask again
        String told = AppRunner.shownText(app.alertScreen::paint);
        assertTrue(told, told.startsWith("Setup wizard The setup wizard starts now. "));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof EditProfileScreen);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.formScreen instanceof EditDescScreen);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.formScreen instanceof InterestsEditForm);
        AppRunner.command(Command.OK);
        AppRunner.waitFor(() -> app.subScreen instanceof FilterMenu && app.display.getCurrent() == app);
        AppRunner.key(-7);
        // no phonebook on this phone: an alert leads on to the photo
        AppRunner.waitFor(() -> app.alertScreen != null);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen instanceof HelpPager);
        // the photo: the camera's capture command, then "Photo taken." over the crop screen, whose
        // upload option (the fourth) leads on; no form of an earlier step comes back over them
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.overlay instanceof CameraScreen && app.display.getCurrent() instanceof VideoPreviewCanvas);
        Field capture = CameraScreen.class.getDeclaredField("captureCommand");
        capture.setAccessible(true);
        // The capture command is private. It is sent through the display's listener, as a press on
        // the phone would send it.
        AppRunner.display().commandAction((Command) capture.get(app.overlay), app.display.getCurrent());
        AppRunner.waitFor(() -> app.overlay instanceof ZoomView && app.alertScreen != null);
        AppRunner.key(-6);
        assertTrue(app.display.getCurrent() == app && app.overlay instanceof ZoomView);
        AppRunner.key(-6);
        // From the first option, three downs reach the fourth, the upload.
        for (int i = 0; i < 3; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen != null && app.display.getCurrent() == app);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen instanceof SmsRegisterTask && app.display.getCurrent() == app);
        AppRunner.key(-6);
        // the stand-in offers no SMS provider: the error leads on to the end screen
        AppRunner.waitFor(() -> app.alertScreen != null && !(app.alertScreen instanceof SmsRegisterTask));
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyListForm && !AppStore.wizardRunning);
        // At the end the step count equals the number of wizard screens.
        assertEquals(GameConstants.wizardScreens.length, AppStore.wizardStep);
        app.closeAlert();
    }

    @Test
    public void setupWizardSkipsEachStepAndLaterSavesStayInTheSettings() throws Exception {
        MainCanvas app = login("wizardskipper");
        settingsRow(app, 1, 0);
        AppRunner.key(-6);
        AppRunner.key(-6);
        // Skip on each form, then the right key on each other step, goes on to the next step
        for (Class<?> form : new Class<?>[] {EditProfileScreen.class, EditDescScreen.class, InterestsEditForm.class}) {
            AppRunner.waitFor(() -> form.isInstance(app.formScreen));
            // CANCEL is the Skip on each wizard form.
            AppRunner.command(Command.CANCEL);
        }
        AppRunner.waitFor(() -> app.subScreen instanceof FilterMenu && app.display.getCurrent() == app);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> app.alertScreen != null);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.alertScreen instanceof HelpPager);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> app.alertScreen instanceof SmsRegisterTask);
        AppRunner.key(-7);
        AppRunner.waitFor(() -> app.alertScreen instanceof BuddyListForm && !AppStore.wizardRunning);
        assertEquals(GameConstants.wizardScreens.length, AppStore.wizardStep);

        // then a description saved from the settings stays there, and the profile seen before shows it
        app.closeAlert();
        ownProfile(app);
        saveDescription(app, "Out walking the dog");
        // A save made from the settings must not bring back a wizard form or restart the wizard.
        assertTrue(app.formScreen == null && app.mainScreen instanceof MainMenuScreen && !AppStore.wizardRunning);
        AppRunner.key(-7);
        String shown = ownProfile(app);
        assertTrue(shown, shown.contains("walking"));
    }

    @Test
    public void theNextUserAndAGuestSeeTheirOwnProfileNotThePreviousOne() throws Exception {
        MainCanvas app = login("firstowner");
        saveDescription(app, "Walking the first dog");
        assertTrue(ownProfile(app).contains("first dog"));
        login("secondowner");
        String shown = ownProfile(app);
        assertFalse(shown, shown.contains("first dog"));
        // the login choice's first row enters as a guest
        logOut(app);
        choose(app, 0);
        AppRunner.waitFor(() -> "guestuser".equals(AppStore.account.name) && PollTask.initialized);
        shown = ownProfile(app);
        assertTrue(shown, shown.contains(Resources.guestDescription));
    }

    /** Opens the own profile (code 101 with the account, as the desktop's Profile does): the texts it shows. */
    private static String ownProfile(MainCanvas app) {
        AppStore.currentItem = AppStore.account;
        app.switchScreen((short) 101);
        TabbedMenuScreen profile = (TabbedMenuScreen) app.subScreen;
        String shown = AppRunner.shownText(profile::paint);
        // Closed after reading, so the next call builds the profile again.
        app.closeSubAndRefresh();
        return shown;
    }

    /** The language stored as the last number of the settings record. */
    private static int storedLanguage() {
        try {
            // False: a missing store throws, and the method answers -1.
            RecordStore store = RecordStore.openRecordStore("Nulaz_SET", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            // The last 4 bytes are read big-endian, as DataInputStream reads an int.
            return new DataInputStream(new ByteArrayInputStream(record, record.length - 4, 4)).readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void secondLanguageChangesTheTextsAndSurvivesARestart() throws Exception {
        MainCanvas app = login("languageuser");
        // the user has answered an alert with its left key, as at the end of the setup wizard
        AppStore.alertAccepted = true;
        String description = AppStore.account.description;
        String country = AppStore.account.country;
        assertTrue(ownProfile(app).contains(Resources.descriptionTitle));
        settingsRow(app, 0, 4);
        LanguageScreen screen = (LanguageScreen) app.subScreen;
        // languageNames follows the screen's rows; languageIndexes maps a row to the index that
        // gets loaded.
        while (!"Deutsch".equals(Resources.languageNames[screen.selectedIndex])) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
        AppRunner.key(-7);
        int german = Resources.languageIndexes[screen.selectedIndex];
        // Waiting on the stored record, not the field, proves the choice was saved.
        AppRunner.waitFor(() -> storedLanguage() == german);
        try {
            // the profile opened before is built again in the new language, with the user's own texts
            String shown = ownProfile(app);
            assertTrue(shown, shown.contains(Resources.descriptionTitle) && shown.contains(Resources.backLabel));
            assertEquals(description, AppStore.account.description);
            assertEquals(country, AppStore.account.country);
            // a restart: the controller sets the phone's language, then the start loads the settings
            Resources.loadLanguage(AppStore.languageIndex = Resources.detectLanguage());
            assertEquals("Back", Resources.backLabel);
            new StartupLoader(app).run();
            assertEquals(german, AppStore.languageIndex);
            assertEquals("Zurück", Resources.backLabel);
            assertEquals("Sprache", new LanguageScreen(app).title);
        } finally {
            // English is put back and saved, so later starts load the first language.
            Resources.loadLanguage(AppStore.languageIndex = 0);
            AppStore.saveSettings();
        }
    }
}
