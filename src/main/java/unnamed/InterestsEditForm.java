/*
 * Edit form for the nine interest texts of AppStore.currentItem. The constructor copies the
 * profile fields into text fields, and onAccept logs the event and starts the worker. run() then
 * advances the setup wizard or closes the form, writes the fields back into the profile and posts
 * them to the server. The profile object is the one InterestsListForm displays, and that list is
 * told to rebuild through its static needsRefresh. The command labels change to save/skip while
 * the wizard runs.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class InterestsEditForm extends FormScreen {
    private final String[] titles;
    private final String[] values;
    private final Waypoint profile;

    public InterestsEditForm(final MainCanvas app, final String title) {
        super(app, title);
        profile = (Waypoint) AppStore.currentItem;
        setTitle(Resources.formTitle);
        titles = Resources.interestLabels;
        // values has one slot per interest label, and slots 0 to 8 are filled below, so the label
        // table needs at least nine entries.
        values = new String[Resources.interestLabels.length];
        values[0] = profile.aboutMe;
        values[1] = profile.job;
        values[2] = profile.films;
        values[3] = profile.music;
        values[4] = profile.school;
        values[5] = profile.passions;
        values[6] = profile.sports;
        values[7] = profile.hobbies;
        values[8] = profile.goingOut;
        addTextField(titles[0], values[0], 50, TextField.ANY);
        addTextField(titles[1], values[1], 50, TextField.ANY);
        addTextField(titles[2], values[2], 50, TextField.ANY);
        addTextField(titles[3], values[3], 50, TextField.ANY);
        addTextField(titles[4], values[4], 50, TextField.ANY);
        addTextField(titles[5], values[5], 50, TextField.ANY);
        addTextField(titles[6], values[6], 50, TextField.ANY);
        addTextField(titles[7], values[7], 50, TextField.ANY);
        addTextField(titles[8], values[8], 50, TextField.ANY);
        // Both label sets map their first command to OK and their second to CANCEL.
        if (AppStore.wizardRunning) {
            commandLabels = Resources.saveSkipKeys;
        } else {
            commandLabels = Resources.okBackKeys;
        }
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.CANCEL;
        buildForm();
    }

    public final void onAccept() {
        final Hashtable params = new Hashtable();
        params.put("Completed", StringTables.yesNoOptions[0]);
        Analytics.logEvent("EditInterests", params);
        startWorker();
    }

    /**
     * Cancelling logs the edit as not completed and still calls nextWizardStep, so skipping moves
     * the wizard on just as saving does.
     */
    public final void onBack() {
        app.clearFormScreen();
        final Hashtable params = new Hashtable();
        params.put("Completed", StringTables.yesNoOptions[1]);
        Analytics.logEvent("EditInterests", params);
        app.closeOverlay();
        app.nextWizardStep();
    }

    public final void run() {
        // Wizard navigation runs before the network call, so the next step is on screen while
        // saving continues in this worker. When wizardStep reaches wizardStepCount the overlay
        // closes; wizard screen ids below 300 also clear the form screen first.
        if (AppStore.wizardRunning) {
            AppStore.wizardStep++;
            if (AppStore.wizardStep == AppStore.wizardStepCount) {
                app.closeOverlay();
                app.clearFormScreen();
            } else {
                if (GameConstants.wizardScreens[AppStore.wizardStep] < 300) {
                    app.clearFormScreen();
                }
                app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
            }
        } else {
            app.clearFormScreen();
        }
        app.setStatus(Resources.savingText, false, false);
        String text = getFieldText(0);
        // A null field text is stored as a single space, so no parameter posted below is null.
        profile.aboutMe = text == null ? " " : text;
        text = getFieldText(1);
        profile.job = text == null ? " " : text;
        text = getFieldText(2);
        profile.films = text == null ? " " : text;
        text = getFieldText(3);
        profile.music = text == null ? " " : text;
        text = getFieldText(4);
        profile.school = text == null ? " " : text;
        text = getFieldText(5);
        profile.passions = text == null ? " " : text;
        text = getFieldText(6);
        profile.sports = text == null ? " " : text;
        text = getFieldText(7);
        profile.hobbies = text == null ? " " : text;
        text = getFieldText(8);
        profile.goingOut = text == null ? " " : text;
        InterestsListForm.needsRefresh = true;
        // Each value is URL-encoded under a two-letter key, and the keys follow a different order
        // from the fields: school, field 4, is sent third as sc.
        final String response = HttpClient.postText("https://www.service.example/v05/settings/set_interests",
                "PHPSESSID=" + AppStore.sessionId + "&cm=" + HttpClient.urlEncode(profile.aboutMe) + "&jb=" + HttpClient.urlEncode(profile.job) + "&sc=" + HttpClient.urlEncode(profile.school) + "&ho=" + HttpClient.urlEncode(profile.hobbies) + "&pa=" + HttpClient.urlEncode(profile.passions) + "&sp=" + HttpClient.urlEncode(profile.sports) + "&fl=" + HttpClient.urlEncode(profile.films) + "&mt=" + HttpClient.urlEncode(profile.music) + "&fe=" + HttpClient.urlEncode(profile.goingOut), true);
        try {
            final JsonObject json = new JsonObject(response);
            // Result -1 clears the saving status and opens screen 204, returning before the final
            // clearStatus. Result -2 passes silently, and any other value shows the saved message.
            // A parse failure is swallowed and falls through to clearing the saving status.
            switch (json.getInt("r")) {
                case -1:
                    app.clearStatus(Resources.savingText, false);
                    app.switchScreen((short) 204);
                    return;
                case -2:
                    break;
                default:
                    InterestsListForm.needsRefresh = true;
                    app.setStatus(Resources.savedMessage, true, false);
                    break;
            }
        } catch (Exception e) {
        }
        app.clearStatus(Resources.savingText, true);
    }
}
