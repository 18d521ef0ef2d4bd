package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Profile editor for AppStore.currentItem, which must be a Waypoint. The indices are 0 name, 1
 * date, 2 country, 3 choice, 4 choice, and run() depends on that order.
 */
public final class EditProfileScreen extends FormScreen {
    private Waypoint profile;

    public EditProfileScreen(MainCanvas canvas, String title) {
        super(canvas, title);
        this.profile = (Waypoint) AppStore.currentItem;
        addTextField(Resources.roomLabels[0], this.profile.name, 15, 0);
        String dateLabel = Resources.roomLabels[1];
        Date birthDate = this.profile.birthDate;
        String labelText = dateLabel;
        DateField dateField;
        // The date field is added to the item lists directly instead of through an add helper, so
        // its label and input stay paired at index 1.
        StringItem labelItem = new StringItem("", labelText);
        if (birthDate != null) {
            (dateField = new DateField("", 1)).setDate(birthDate);
        } else {
            dateField = new DateField("", 1);
        }
        this.itemLabels.addElement(labelItem);
        this.inputItems.addElement(dateField);
        this.allItems.addElement(labelItem);
        this.allItems.addElement(dateField);
        addTextField(new StringBuffer().append(Resources.roomLabels[2]).append(Resources.suffixText).toString(), this.profile.country, 2, 0);
        addChoice(Resources.genderLabel, Resources.messageLabels);
        setSelected(3, this.profile.sortOrder);
        // stored values 1, 2, 0 are shown as choices 0, 1, 2
        int selectedVisits = this.profile.gender;
        if (selectedVisits == 0) {
            selectedVisits = 2;
        } else {
            selectedVisits--;
        }
        addChoice(Resources.privacyLabel, Resources.actionLabels);
        setSelected(4, selectedVisits);
        if (AppStore.rotating) {
            this.commandLabels = Resources.profileLabels;
        } else {
            this.commandLabels = Resources.okBackKeys;
        }
        this.commandTypes = new int[this.commandLabels.length];
        this.commandTypes[0] = 4;
        this.commandTypes[1] = 3;
        buildForm();
    }

    public final void onAccept() {
        Hashtable params;
        // A name shorter than 3 characters blocks saving; the analytics event is recorded only
        // when saving goes ahead.
        if (getText2(0).length() >= 3) {
            (params = new Hashtable()).put("Completed", StringTables.yesNoOptions[0]);
            Analytics.track("EditProfile", params);
            startWorker();
            return;
        }
        this.app.showAlert(Resources.getUserNameRequirement(), Resources.okText);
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
        if (AppStore.rotating) {
            // In rotating mode each save moves to the next screen in keyCodes until fetchCount
            // reaches colorCount. Codes below 300 hide the progress before the next screen is
            // shown.
            if (++AppStore.fetchCount != AppStore.colorCount) {
                if (GameConstants.keyCodes[AppStore.fetchCount] < 300) {
                    this.app.clearFormScreen();
                }
                this.app.switchScreen(GameConstants.keyCodes[AppStore.fetchCount]);
            } else {
                this.app.clearFormScreen();
                this.app.clearFormScreen();
            }
        } else {
            this.app.clearFormScreen();
        }
        this.app.setStatus(Resources.savingText, false, false);
        this.profile.name = getText2(0);
        Item item;
        // If the item at index 1 is not a DateField, the date is cleared to null.
        this.profile.birthDate = (item = (Item) this.inputItems.elementAt(1)) instanceof DateField ? ((DateField) item)
                .getDate() : null;
        this.profile.country = getText2(2);
        this.profile.sortOrder = getSelectedIndex2(3);
        int selection;
        // Reverses the constructor mapping: choice 0, 1, 2 is stored as 1, 2, 0. Any other index
        // is stored unchanged.
        switch ((selection = getSelectedIndex2(4))) {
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
        (query = new StringBuffer()).append("PHPSESSID=").append(AppStore.pendingSearch).append("&un=")
                .append(HttpClient.urlEncode(this.profile.name)).append("&bd=")
                .append(HttpClient.urlEncode(AppUtil.formatDateString(this.profile.birthDate, '/')))
                .append("&co=").append(HttpClient.urlEncode(this.profile.country)).append("&rl=")
                .append(String.valueOf(this.profile.sortOrder)).append("&gn=").append(String.valueOf(this.profile.gender));
        HttpClient.postText("https://www.service.example/v05/settings/edit_profile",
                query.toString(), false);
        this.app.clearStatus(Resources.savingText, false);
    }
}
