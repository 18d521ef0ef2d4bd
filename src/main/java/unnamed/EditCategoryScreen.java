/*
 * Lets the user pick a new category for the current item from one exclusive choice, preselected
 * with the item's current category. OK logs an analytics event and starts the worker, which leaves
 * the form, posts the change only when the choice differs, and on success updates the local item
 * and raises the interests list refresh flag. Cancel logs and leaves without saving.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * Form for changing the category of the current location.
 */
public final class EditCategoryScreen extends FormScreen {

    /**
     * The current item, cast to ItemData at construction; its category is both the preselection
     * and the value compared against in run.
     */
    private ItemData location;
    
    /**
     * Creates a new input form.
     *
     * @param app
     * @param title
     */
    public EditCategoryScreen(MainCanvas app, String title) {
        super(app, title);

        screenId = 313;
        // push the elements to the form
        addChoice(Resources.categoryLabel, Resources.categoryChoices);
        
        location = (ItemData)AppStore.currentItem;
        
        // Choice 0 is the category group, and the stored category is used directly as its choice
        // index.
        setSelected(0, location.category);

        // optional commands
        commandLabels = Resources.okBackKeys;
        // Types pair with labels by index: the first, OK, reaches onAccept, and the second,
        // CANCEL, reaches onBack through FormScreen.commandAction.
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.CANCEL;

        // do last
        buildForm();
    }

    public final void onAccept() {
        Hashtable parameters;
        parameters = new Hashtable();
        // Index 0 of the yes/no options marks a completed edit; onBack logs index 1.
        parameters.put("Completed", StringTables.yesNoOptions[0]);
        Analytics.logEvent("EditCategory", parameters);

        startWorker();
    }

    public final void onBack() {
        Hashtable parameters;
        parameters = new Hashtable();
        parameters.put("Completed", StringTables.yesNoOptions[1]);
        Analytics.logEvent("EditCategory", parameters);

        app.clearFormScreen();
    }

    public final void run() {
        // The form is cleared first so the saving status shows on the main canvas.
        app.clearFormScreen();
        app.setStatus(Resources.savingText, true, false);

        String response;
        JsonObject json;

        int category;
        category = getChoiceIndex(0);

        // An unchanged selection sends no request; only the final status clear runs.
        if (category != this.location.category) {

            // update location category remotely
            response = HttpClient.postText("https://www.service.example/v05/locations/set_info",
                    "PHPSESSID=" + AppStore.sessionId +
                    "&li=" + AppStore.currentItem.id +
                    "&ci=" + category, true);
            try {
                json = new JsonObject(response);
                
                // Code -1 leads to screen 204 and returns without the final clear; -2 or an
                // unparsable reply shows the generic error; any other code is taken as success.
                switch (json.getInt("r")) {
                    case -1:
                        app.clearStatus(Resources.savingText, false);
                        app.switchScreen((short) 204);
                        return;
                    case -2:
                        app.showAlert(Resources.genericError, Resources.errorTitle);
                        break;
                    default:
                        this.location.category = category;
                        InterestsListForm.needsRefresh = true;
                        break;
                }
            } catch (Exception ex) {
                app.showAlert(Resources.genericError, Resources.errorTitle);
            }
        }

        app.clearStatus(Resources.savingText, true);
    }
}
