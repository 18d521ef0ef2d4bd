/*
 * Edits the profile of AppStore.currentItem through a form and posts the result to the server. The
 * constructor fills the fields from the profile and builds the form. onAccept checks the name
 * length, logs an analytics event and starts the worker. Its run() first advances or closes the
 * screen flow, then copies the form values into the profile and sends them as a URL-encoded query.
 * onBack logs the form as not completed and moves the wizard on.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Profile editor for AppStore.currentItem, which must be a Waypoint. The indices are 0 name, 1
 * birthday, 2 country code, 3 privacy choice, 4 gender choice, and run() depends on that order.
 */
public final class EditProfileScreen extends FormScreen {
    private Waypoint profile;

    public EditProfileScreen(MainCanvas canvas, String title) {
        super(canvas, title);
        this.profile = (Waypoint) AppStore.currentItem;
        // The name field accepts up to 15 characters.
        addTextField(Resources.profileFormLabels[0], this.profile.name, 15, TextField.ANY);
        Date birthDate = this.profile.birthDate;
        DateField dateField;
        // The birthday is added by hand and not through a helper. The label goes to itemLabels,
        // the DateField to inputItems and both to allItems, which keeps it at input index 1. With
        // no stored birth date the field starts empty.
        StringItem labelItem = new StringItem("", Resources.profileFormLabels[1]);
        if (birthDate != null) {
            (dateField = new DateField("", DateField.DATE)).setDate(birthDate);
        } else {
            dateField = new DateField("", DateField.DATE);
        }
        this.itemLabels.addElement(labelItem);
        this.inputItems.addElement(dateField);
        this.allItems.addElement(labelItem);
        this.allItems.addElement(dateField);
        // The country field takes 2 characters, and its label gets countryCodeSuffix appended.
        addTextField(new StringBuffer().append(Resources.profileFormLabels[2]).append(Resources.countryCodeSuffix).toString(), this.profile.country, 2, TextField.ANY);
        addChoice(Resources.privacyChoiceLabel, Resources.privacyChoices);
        // The privacy choice starts at the value of profile.sortOrder, and run() stores the chosen
        // index back there.
        setSelected(3, this.profile.sortOrder);
        // stored values 1, 2, 0 are shown as choices 0, 1, 2
        int genderChoice = this.profile.gender;
        // For example, a stored gender of 0 preselects choice 2, and a stored gender of 2
        // preselects choice 1.
        if (genderChoice == 0) {
            genderChoice = 2;
        } else {
            genderChoice--;
        }
        addChoice(Resources.genderChoiceLabel, Resources.genderChoices);
        setSelected(4, genderChoice);
        // The wizard uses save and skip labels, and normal editing uses ok and back.
        if (AppStore.wizardRunning) {
            this.commandLabels = Resources.saveSkipKeys;
        } else {
            this.commandLabels = Resources.okBackKeys;
        }
        // Only the first two commands get types, so both label arrays need at least two entries.
        this.commandTypes = new int[this.commandLabels.length];
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.CANCEL;
        buildForm();
    }

    public final void onAccept() {
        Hashtable params;
        // Names shorter than 3 characters show the user-name requirement and save nothing.
        if (getFieldText(0).length() >= 3) {
            (params = new Hashtable()).put("Completed", StringTables.yesNoOptions[0]);
            Analytics.track("EditProfile", params);
            startWorker();
            return;
        }
        this.app.showAlert(Resources.getUserNameRequirement(), Resources.formErrorTitle);
    }

    public final void onBack() {
        this.app.clearFormScreen();
        Hashtable params;
        (params = new Hashtable()).put("Completed", StringTables.yesNoOptions[1]);
        Analytics.track("EditProfile", params);
        this.app.clearFormScreen();
        this.app.nextWizardStep();
    }

    public final void run() {
        if (AppStore.wizardRunning) {
            // While the wizard runs, each save moves to the next screen in wizardScreens until wizardStep
            // reaches wizardStepCount. Codes below 300 hide the progress before the next screen is
            // shown.
            if (++AppStore.wizardStep != AppStore.wizardStepCount) {
                if (GameConstants.wizardScreens[AppStore.wizardStep] < 300) {
                    this.app.clearFormScreen();
                }
                this.app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
            } else {
                this.app.clearFormScreen();
                this.app.clearFormScreen();
            }
        } else {
            this.app.clearFormScreen();
        }
        // The saving status stays up until the post returns, and is cleared at the end of this
        // method.
        this.app.setStatus(Resources.savingText, false, false);
        this.profile.name = getFieldText(0);
        Item item;
        // Reads index 1 back as a date. If that item is not a DateField, the birth date becomes
        // null.
        this.profile.birthDate = (item = (Item) this.inputItems.elementAt(1)) instanceof DateField ? ((DateField) item)
                .getDate() : null;
        this.profile.country = getFieldText(2);
        this.profile.sortOrder = getChoiceIndex(3);
        int selection;
        // Reverses the constructor mapping: choice 0 becomes 1, choice 1 becomes 2 and choice 2
        // becomes 0.
        switch ((selection = getChoiceIndex(4))) {
            case 0:
                selection = 1;
                break;
            case 1:
                selection = 2;
                break;
            case 2:
                selection = 0;
                break;
        }
        this.profile.gender = selection;
        StringBuffer query;
        (query = new StringBuffer()).append("PHPSESSID=").append(AppStore.sessionId).append("&un=")
                .append(HttpClient.urlEncode(this.profile.name)).append("&bd=")
                .append(HttpClient.urlEncode(AppUtil.formatDateString(this.profile.birthDate, '/')))
                .append("&co=").append(HttpClient.urlEncode(this.profile.country)).append("&rl=")
                .append(String.valueOf(this.profile.sortOrder)).append("&gn=").append(String.valueOf(this.profile.gender));
        // The server reply is not read. Only the status is cleared afterwards.
        HttpClient.postText("https://www.service.example/v05/settings/edit_profile",
                query.toString(), false);
        this.app.clearStatus(Resources.savingText, false);
    }
}
