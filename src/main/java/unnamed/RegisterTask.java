/*
 * Collects a new user name and password, validates them on a worker, posts them to the
 * registration endpoint and, on success, stores the credentials and opens screen 1. run() checks
 * empty fields, password confirmation, minimum lengths and invalid characters in that order, and
 * stops at the first failure. It then reads the result code r from the JSON reply.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Registration form: three text fields (one per entry in Resources.registerFieldLabels), then one
 * checkbox; run() reads them back by index 0..3, so the field order here fixes those indices.
 */
public final class RegisterTask extends FormScreen {
    /**
     * Set before the worker starts and cleared on every exit from run() except success, so
     * repeated accepts start only one registration at a time.
     */
    private boolean running = false;

    public RegisterTask(MainCanvas canvas, String title) {
        super(canvas, title);
        screenId = 302;
        LoginChoiceScreen.defaultIndex = 2;
        int fieldCount = Resources.registerFieldLabels.length;
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            // Field i takes its size and constraints from GameConstants.registerFieldSizes[i] and registerFieldConstraints[i],
            // so both arrays need at least as many entries as registerFieldLabels.
            addTextField(Resources.registerFieldLabels[fieldIndex], "", GameConstants.registerFieldSizes[fieldIndex], GameConstants.registerFieldConstraints[fieldIndex]);
        }
        // The checkbox starts from the stored rememberPassword value.
        addCheckbox(Resources.registerCheckboxLabel, AppStore.rememberPassword);
        commandLabels = Resources.registerFormKeys;
        commandTypes = new int[commandLabels.length];
        // Assigns types only to the first two commands, so registerFormKeys needs at least two
        // entries.
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.BACK;
        buildForm();
    }

    public final void onAccept() {
        if (!this.running) {
            this.running = true;
            startWorker();
        }
    }

    public final void onCancel() {
        // Cancel goes to screen 103.
        this.app.switchScreen((short) 103);
    }

    public final void run() {
        int result;
        boolean mismatch = false;
        String enteredName = getFieldText(0);
        String enteredPassword = getFieldText(1);
        String confirmPassword = getFieldText(2);
        // The checkbox is input 3, and its first option is read as the agreement flag.
        boolean agreed = isChoiceSelected(3, 0);
        // Stops when reportEmptyFields returns true.
        if (reportEmptyFields()) {
            this.running = false;
            return;
        }
        // A null field or a confirmation that differs from the password shows the mismatch alert.
        if (enteredPassword == null || confirmPassword == null || !enteredPassword.equals(confirmPassword)) {
            this.app.showAlert(Resources.passwordMismatchText, Resources.formErrorTitle);
            mismatch = true;
        }
        if (mismatch) {
            this.running = false;
            return;
        }
        int nameLength = enteredName.length();
        int passwordLength = enteredPassword.length();
        StringBuffer notice = new StringBuffer();
        boolean invalid = false;
        // The name needs at least 3 characters and the password at least 5. When both fail, the
        // two requirements are joined with "<br>" into one alert; for example, "ab" with "1234"
        // reports both.
        if (nameLength < 3) {
            notice.append(Resources.getUserNameRequirement());
            invalid = true;
        }
        if (passwordLength < 5) {
            if (invalid) {
                notice.append("<br>");
            }
            notice.append(Resources.getPasswordRequirement());
            invalid = true;
        }
        if (invalid) {
            this.app.showAlert(notice.toString(), Resources.formErrorTitle);
        }
        if (invalid) {
            this.running = false;
            return;
        }
        // checkInvalidChars returning true stops the run, first for the name and then for the
        // password.
        if (checkInvalidChars(enteredName)) {
            this.running = false;
            return;
        }
        if (checkInvalidChars(enteredPassword)) {
            this.running = false;
            return;
        }
        try {
            // The body is un=<name>&v=0.5&ps=<password>, URL-encoded. A reply that cannot be
            // parsed ends in the generic failure handler below.
            String reply = HttpClient.postText("https://www.service.example/v05/register",
                    new StringBuffer().append("un=").append(HttpClient.urlEncode(enteredName)).append("&v=").append("0.5").append("&ps=")
                    .append(HttpClient.urlEncode(enteredPassword)).toString(), true);
            // r = 0 means success. Any other value is decoded below and the user stays on the
            // form.
            result = new JsonObject(reply).getInt("r");
            if (result != 0) {
                this.app.hideLoading();
                // the result code is a bit set of rejection reasons, -2 stands for all of them
                StringBuffer message = new StringBuffer();
                if (result == -2) {
                    message.append(" ");
                    message.append(Resources.errorAll);
                } else {
                    // The bits are checked in the order 0x10, 0x2, 0x1, 0x4. For example, r = 3
                    // gives the email message followed by the taken message, each after a space.
                    if ((result & 0x10) != 0) {
                        message.append(" ");
                        message.append(Resources.errorCaptcha);
                    }
                    if ((result & 0x2) != 0) {
                        message.append(" ");
                        message.append(Resources.errorEmail);
                    }
                    if ((result & 0x1) != 0) {
                        message.append(" ");
                        message.append(Resources.errorTaken);
                    }
                    if ((result & 0x4) != 0) {
                        message.append(" ");
                        message.append(Resources.errorBlocked);
                    }
                }
                // A result with none of the known bits leaves the buffer empty, and then no message
                // is shown.
                if (message.length() > 0) {
                    message.insert(0, Resources.registerFailedPrefix);
                    this.app.showAlert(message.toString(), Resources.formErrorTitle);
                }
                this.running = false;
                return;
            }
            // Success path: the entered credentials are stored, and the checkbox value goes into
            // rememberPassword.
            if (AppStore.account == null) {
                AppStore.account = new Waypoint(enteredName);
            }
            AppStore.account.name = enteredName;
            AppStore.userName = enteredName;
            AppStore.password = enteredPassword;
            AppStore.rememberPassword = agreed;
            this.app.hideLoading();
            // Set before switching, together with the new credentials, so the next screen sees a
            // fresh registration.
            AppStore.justRegistered = true;
            if (AppStore.guestSession) {
                // a different account was stored before: reset the cached state
                AppStore.guestSession = false;
                if (this.app.pollTask != null) {
                    // Stops the running poll task and drops it, so none is left over from the
                    // earlier session.
                    this.app.pollTask.stop(false);
                    this.app.pollTask = null;
                }
                ChatListScreen.chatsLoaded = false;
                ChatListScreen.hasMoreChats = false;
                ChatListScreen.pageIndex = 0;
                ChatListScreen.pendingPages = 0;
                HomeScreen.savedPage = 0;
                HomeScreen.publicUsersLoaded = false;
                SettingsMenu.pageIndex = 0;
                SettingsMenu.loaded = false;
                AppStore.favouritesPageCount = 1;
                AppStore.friendsPageCount = 1;
                PollTask.initialized = false;
            }
            this.app.switchScreen((short) 1);
            return;
        } catch (SecurityException e) {
            this.app.hideLoading();
            this.app.showAlertKind(Resources.securityErrorText, Resources.formErrorTitle, (short) 10, false);
            this.running = false;
            return;
        } catch (Exception e) {
            this.app.hideLoading();
            this.app.showAlertKind(Resources.registerFailedText, Resources.formErrorTitle, (short) 10, false);
            this.running = false;
            return;
        }
    }
}
