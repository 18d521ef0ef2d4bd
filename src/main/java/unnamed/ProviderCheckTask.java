package unnamed;

/**
 * Login without a password (LoginScreen's alternate command): asks the server for the SMS number
 * of the phone's provider, as SmsRegisterTask does, sends the SMS that identifies the phone and
 * then logs in, the server knowing the phone. LoadingDotsThread animates the dialog meanwhile.
 */
public final class ProviderCheckTask extends BuddyListForm {

    /**
     * True while run() is working; other code reads it through isRunning.
     */
    private boolean checking = false;

    public ProviderCheckTask(MainCanvas controller) {
        super(controller, Resources.loginTitle, Resources.loadingText);
        workerEnabled = true;
    }

    static boolean isRunning(ProviderCheckTask task) {
        return task.checking;
    }

    public final void run() {
        checking = true;
        new LoadingDotsThread(this).start();
        // 0 means the SMS was sent, -1 that the server refused (r not 0), -2 that the request or
        // its parsing failed; any other sendSms result shows the SMS-unavailable error.
        int status;
        try {
            JsonObject answer = new JsonObject(HttpClient.postText("https://www.social.example/v05/register/get_providers",
                    "PHPSESSID=" + AppStore.sessionId, true));
            if (answer.getInt("r") == 0) {
                JsonObject msisdn = answer.getJSONObject("msisdn");
                status = AppUtil.sendSms(msisdn.getString("pc"), msisdn.getString("boc"));
            } else {
                status = -1;
            }
        } catch (Exception e) {
            status = -2;
        }
        checking = false;
        controller.closeAlert();
        // Only a sent SMS goes on to screen 1; every other status shows an error alert.
        if (status == 0) {
            controller.switchScreen((short) 1);
        } else if (status == -1) {
            controller.showAlertKind(Resources.providersErrorText, Resources.errorTitle, (short) 301, false);
        } else if (status == -2) {
            controller.showAlertKind(Resources.connectionErrorText, Resources.errorTitle, (short) 301, false);
        } else {
            controller.showAlertKind(Resources.smsUnavailableText, Resources.errorTitle, (short) 301, false);
        }
    }
}
