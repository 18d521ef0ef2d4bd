package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Form for the description text of the current item: the user's own status text, sent with the
 * user's status settings, or a location's description, sent as the location's info. It is also a
 * step of the setup wizard.
 */
public final class EditDescScreen extends FormScreen {

    private MapObject item;

    public EditDescScreen(MainCanvas app, String title) {
        super(app, title);
        screenId = 316;
        item = AppStore.currentItem;
        String text = item.description;
        // The literal text "null" is shown as an empty field, like a null value.
        if (text == null || text.equals("null")) {
            text = "";
        }
        addTextField(Resources.nameDescriptionLabels[1], text, GameConstants.locationFieldSizes[1], GameConstants.locationFieldConstraints[1]);
        // In the wizard the keys are save and skip; skip also moves on through onBack.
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
        startWorker();
    }

    public final void onBack() {
        app.clearFormScreen();
        app.nextWizardStep();
    }

    public final void run() {
        // in the setup wizard, go on to the next step
        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
            // Targets numbered below 300 get the form cleared first. Targets from 300 up are
            // switched to directly.
            if (GameConstants.wizardScreens[AppStore.wizardStep] < 300) {
                app.clearFormScreen();
            }
            app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        } else {
            app.clearFormScreen();
        }
        // The save goes on while the next screen shows.
        app.setStatus(Resources.savingText, false, false);

        String text = getFieldText(0);
        StringBuffer query = new StringBuffer("PHPSESSID=").append(AppStore.sessionId);
        String url;
        // Extended types send the text as the location's info. Other items send it as the user's
        // status text, with the current online status and privacy sent along.
        if (MapObject.isExtendedType(item.type)) {
            url = "https://www.service.example/v05/locations/set_info";
            query.append("&li=").append(item.id);
        } else {
            url = "https://www.social.example/v05/settings/set_status";
            query.append("&ss=").append(AppStore.account.onlineStatus).append("&pv=").append(AppStore.account.privacy);
        }
        query.append("&i=").append(HttpClient.urlEncode(text));
        try {
            int result = new JsonObject(HttpClient.postText(url, query.toString(), true)).getInt("r");
            if (result == -1) {
                app.clearStatus(Resources.savingText, false);
                app.switchScreen((short) 204);
                return;
            }
            if (result == 0) {
                // The item changes, and the message screen is flagged, only on result 0.
                item.description = text;
                MessageScreen.needUpdate = true;
            }
        } catch (Exception ex) {
        }
        app.clearStatus(Resources.savingText, true);
    }
}
