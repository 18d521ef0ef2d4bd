/*
 * Collects a Twitter user name and password and, on OK, sends them to the server on the worker
 * thread. It marks the account as linked when the server answers r = 0. params is shared by the
 * key handlers: the network name is fixed in the constructor, and Completed records yes on OK or
 * no on Back before each Analytics.track call. The form is cleared before the request, and every
 * outcome ends in an alert or a screen switch.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Form that connects the user's Twitter account: the Twitter user name and password are sent to
 * the server, which links the account (the "tw" state of the login answer).
 */
public final class SocialConnectScreen extends FormScreen {

    private Hashtable params = new Hashtable();

    public SocialConnectScreen(MainCanvas app, String title) {
        super(app, title);
        screenId = 309;
        params.put("Network", StringTables.socialNetworks[1]);
        addTextField(Resources.userNameLabel, "", 50, TextField.ANY);
        addTextField(Resources.passwordLabel, "", 50, TextField.PASSWORD);
        commandLabels = Resources.okBackKeys;
        // commandTypes runs parallel to commandLabels: index 0 is OK and index 1 is CANCEL.
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.CANCEL;
        buildForm();
    }

    public final void onAccept() {
        if (!reportEmptyFields()) {
            // Completed is tracked as yes before the request runs, so it counts attempts whatever
            // the server answers.
            params.put("Completed", StringTables.yesNoOptions[0]);
            Analytics.track("SocialConnect", params);
            startWorker();
        }
    }

    public final void onBack() {
        params.put("Completed", StringTables.yesNoOptions[1]);
        Analytics.track("SocialConnect", params);
        app.clearFormScreen();
    }

    public final void run() {
        app.clearFormScreen();
        app.setStatus(Resources.savingText, false, false);
        try {
            // Both fields are URL-encoded so that characters such as & or = in them cannot split
            // the form body.
            String response = HttpClient.postText("https://www.chatservice.example/v05/settings/save_twitter",
                    "PHPSESSID=" + AppStore.sessionId
                    + "&un=" + HttpClient.urlEncode(getFieldText(0))
                    + "&ps=" + HttpClient.urlEncode(getFieldText(1)), true);
            int result = new JsonObject(response).getInt("r");
            app.clearStatus(Resources.savingText, false);
            if (result == -1) {
                app.switchScreen((short) 204);
            } else if (result == 0) {
                AppStore.account.twitterLinked = true;
                app.showAlertKind(Resources.successText, Resources.successTitle, (short) 5, false);
            } else {
                app.showAlertKind(Resources.connectionProblemText, Resources.errorTitle, (short) 5, false);
            }
        } catch (Exception ex) {
            app.clearStatus(Resources.savingText, false);
            app.showAlert(Resources.connectionProblemText, Resources.errorTitle);
        }
    }
}
