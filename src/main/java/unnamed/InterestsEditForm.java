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
        titles = Resources.interestLabels;
        values = new String[Resources.interestLabels.length];
        values[0] = settings.nameText;
        values[1] = settings.addressLine;
        values[2] = settings.postcode;
        values[3] = settings.phone;
        values[4] = settings.city;
        values[5] = settings.website;
        values[6] = settings.email;
        values[7] = settings.openingHours;
        values[8] = settings.category;
        addTextField(titles[0], values[0], 50, 0);
        addTextField(titles[1], values[1], 50, 0);
        addTextField(titles[2], values[2], 50, 0);
        addTextField(titles[3], values[3], 50, 0);
        addTextField(titles[4], values[4], 50, 0);
        addTextField(titles[5], values[5], 50, 0);
        addTextField(titles[6], values[6], 50, 0);
        addTextField(titles[7], values[7], 50, 0);
        addTextField(titles[8], values[8], 50, 0);
        if (AppStore.wizardRunning) {
            commandLabels = Resources.saveSkipKeys;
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
        String text = getText2(0);
        settings.nameText = text == null ? " " : text;
        text = getText2(1);
        settings.addressLine = text == null ? " " : text;
        text = getText2(2);
        settings.postcode = text == null ? " " : text;
        text = getText2(3);
        settings.phone = text == null ? " " : text;
        text = getText2(4);
        settings.city = text == null ? " " : text;
        text = getText2(5);
        settings.website = text == null ? " " : text;
        text = getText2(6);
        settings.email = text == null ? " " : text;
        text = getText2(7);
        settings.openingHours = text == null ? " " : text;
        text = getText2(8);
        settings.category = text == null ? " " : text;
        InterestsListForm.needsRefresh = true;
        final String response = HttpClient.postText("https://www.service.example/v05/settings/set_interests",
                "PHPSESSID=" + AppStore.sessionId + "&cm=" + HttpClient.urlEncode(settings.nameText) + "&jb=" + HttpClient.urlEncode(settings.addressLine) + "&sc=" + HttpClient.urlEncode(settings.city) + "&ho=" + HttpClient.urlEncode(settings.openingHours) + "&pa=" + HttpClient.urlEncode(settings.website) + "&sp=" + HttpClient.urlEncode(settings.email) + "&fl=" + HttpClient.urlEncode(settings.postcode) + "&mt=" + HttpClient.urlEncode(settings.phone) + "&fe=" + HttpClient.urlEncode(settings.category), true);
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
