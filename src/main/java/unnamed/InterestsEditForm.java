package unnamed;

import java.util.Hashtable;

public final class InterestsEditForm extends FormScreen {
    private final String[] titles;
    private final String[] values;
    private final Waypoint settings;

    public InterestsEditForm(final MainCanvas app, final String title) {
        super(app, title);
        settings = (Waypoint) AppStore.currentItem;
        setTitle(Resources.formTitle);
        titles = Resources.infoLabels;
        values = new String[Resources.infoLabels.length];
        values[0] = settings.aboutMe;
        values[1] = settings.job;
        values[2] = settings.films;
        values[3] = settings.music;
        values[4] = settings.school;
        values[5] = settings.passions;
        values[6] = settings.sports;
        values[7] = settings.hobbies;
        values[8] = settings.goingOut;
        addTextField(titles[0], values[0], 50, 0);
        addTextField(titles[1], values[1], 50, 0);
        addTextField(titles[2], values[2], 50, 0);
        addTextField(titles[3], values[3], 50, 0);
        addTextField(titles[4], values[4], 50, 0);
        addTextField(titles[5], values[5], 50, 0);
        addTextField(titles[6], values[6], 50, 0);
        addTextField(titles[7], values[7], 50, 0);
        addTextField(titles[8], values[8], 50, 0);
        if (AppStore.rotating) {
            commandLabels = Resources.profileLabels;
        } else {
            commandLabels = Resources.okBackKeys;
        }
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = 4;
        commandTypes[1] = 3;
        buildForm();
    }

    public final void onAccept() {
        final Hashtable params = new Hashtable();
        params.put("Completed", StringTables.yesNoOptions[0]);
        Analytics.logEvent("EditInterests", params);
        startWorker();
    }

    public final void onBack() {
        app.clearFormScreen();
        final Hashtable params = new Hashtable();
        params.put("Completed", StringTables.yesNoOptions[1]);
        Analytics.logEvent("EditInterests", params);
        app.closeOverlay();
        app.nextWizardStep();
    }

    public final void run() {
        if (AppStore.rotating) {
            AppStore.fetchCount++;
            if (AppStore.fetchCount == AppStore.colorCount) {
                app.closeOverlay();
                app.clearFormScreen();
            } else {
                if (GameConstants.keyCodes[AppStore.fetchCount] < 300) {
                    app.clearFormScreen();
                }
                app.switchScreen(GameConstants.keyCodes[AppStore.fetchCount]);
            }
        } else {
            app.clearFormScreen();
        }
        app.setStatus(Resources.savingText, false, false);
        String text = getText2(0);
        settings.aboutMe = text == null ? " " : text;
        text = getText2(1);
        settings.job = text == null ? " " : text;
        text = getText2(2);
        settings.films = text == null ? " " : text;
        text = getText2(3);
        settings.music = text == null ? " " : text;
        text = getText2(4);
        settings.school = text == null ? " " : text;
        text = getText2(5);
        settings.passions = text == null ? " " : text;
        text = getText2(6);
        settings.sports = text == null ? " " : text;
        text = getText2(7);
        settings.hobbies = text == null ? " " : text;
        text = getText2(8);
        settings.goingOut = text == null ? " " : text;
        InterestsListForm.needsRefresh = true;
        final String response = HttpClient.postText("https://www.service.example/v05/settings/set_interests",
                "PHPSESSID=" + AppStore.pendingSearch + "&cm=" + HttpClient.urlEncode(settings.aboutMe) + "&jb=" + HttpClient.urlEncode(settings.job) + "&sc=" + HttpClient.urlEncode(settings.school) + "&ho=" + HttpClient.urlEncode(settings.hobbies) + "&pa=" + HttpClient.urlEncode(settings.passions) + "&sp=" + HttpClient.urlEncode(settings.sports) + "&fl=" + HttpClient.urlEncode(settings.films) + "&mt=" + HttpClient.urlEncode(settings.music) + "&fe=" + HttpClient.urlEncode(settings.goingOut), true);
        try {
            final JsonObject json = new JsonObject(response);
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
