/*
 * Address form that asks the server to resolve a typed address. onAccept checks the required
 * fields, and run() posts the four fields as one address. On result 0, parseLocation stores the
 * returned coordinates as AppStore.currentLocation and opens screen 305. collectEmptyFields
 * narrows which missing fields are reported, and cancelling logs the event and clears the current
 * location.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class LocationForm extends FormScreen {
    /**
     * Analytics parameters; the Completed key is overwritten on each cancel.
     */
    private Hashtable params = new Hashtable();

    public LocationForm(MainCanvas app, String title) {
        super(app, title);
        screenId = 304;
        int length = Resources.addressFieldLabels.length;
        for (int i = 0; i < length; i++) {
            addTextField(Resources.addressFieldLabels[i], "", GameConstants.addressFieldSizes[i], GameConstants.addressFieldConstraints[i]);
        }
        commandLabels = Resources.listLabels;
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.BACK;
        buildForm();
        // The first address field is marked optional after the form is built.
        optionalFlags[0] = true;
    }

    public final void onAccept() {
        if (!reportEmptyFields()) {
            startWorker();
        }
    }

    public final void onCancel() {
        params.put("Completed", StringTables.yesNoOptions[1]);
        Analytics.logEvent("CreateLocList", params);
        AppStore.currentLocation = null;
        app.closeOverlay();
    }

    public void run() {
        app.showLoading();
        try {
            // Each field is URL-encoded on its own and joined with %20, so the server gets one
            // space-separated address string.
            String body = "PHPSESSID=" + AppStore.sessionId + "&ad=" + HttpClient.urlEncode(getFieldText(0))
                    + "%20" + HttpClient.urlEncode(getFieldText(1)) + "%20" + HttpClient.urlEncode(getFieldText(2))
                    + "%20" + HttpClient.urlEncode(getFieldText(3));
            String responseText = HttpClient.postText("https://www.service.example/v05/locations/check_location", body, true);
            JsonObject json = new JsonObject(responseText);
            int resultCode = json.getInt("r");
            app.hideLoading();
            if (resultCode == 0) {
                parseLocation(json);
                return;
            }
            switch (resultCode) {
                case -1:
                    app.switchScreen((short) 204);
                    return;
                default:
                    app.showAlert(Resources.unknownError, Resources.unknownError);
                    return;
            }
        } catch (SecurityException e) {
            app.hideLoading();
            app.showAlert(Resources.connectionNotAllowedText, Resources.okLabel);
        } catch (Exception e) {
            app.hideLoading();
            app.switchScreen((short) 213);
        }
    }

    protected void parseLocation(JsonObject json) {
        try {
            // Fields a and o arrive as strings and are parsed as the two coordinates; the new item
            // has id 0, an empty name and type 3.
            AppStore.currentLocation = new ItemData(new Integer(0), "", Double.parseDouble(json.getString("a")), Double.parseDouble(json.getString("o")), 3);
            app.switchScreen((short) 305);
        } catch (Exception e) {
            app.hideLoading();
            app.showAlert(Resources.parseErrorMessage, Resources.okLabel);
        }
    }

    // the third field is only reported as missing when the second or fourth is missing too
    public final Vector collectEmptyFields() {
        Vector emptyFields = super.collectEmptyFields();
        boolean postcode = true;
        boolean country = true;
        boolean city = true;
        // When the third field is filled, city stays true and null is returned, whatever else is
        // empty. Otherwise the list is cut to one label: the third when the second and fourth are
        // also empty, the fourth when only it is also empty, and the second when only it is. Any
        // other empty field, such as the first, is dropped.
        if (emptyFields != null) {
            int count = emptyFields.size();
            for (int i = 0; i < count; i++) {
                if (emptyFields.elementAt(i).equals(Resources.addressFieldLabels[2])) city = false;
                if (emptyFields.elementAt(i).equals(Resources.addressFieldLabels[1])) postcode = false;
                if (emptyFields.elementAt(i).equals(Resources.addressFieldLabels[3])) country = false;
            }
            if (city == false) {
                emptyFields.removeAllElements();
                if (postcode == false && country == false) {
                    emptyFields.addElement(Resources.addressFieldLabels[2]);
                } else if (postcode) {
                    emptyFields.addElement(Resources.addressFieldLabels[3]);
                } else if (country) {
                    emptyFields.addElement(Resources.addressFieldLabels[1]);
                }
            }
        }
        if (city == false && (postcode == false || country == false)) {
            return emptyFields;
        }
        return null;
    }
}
