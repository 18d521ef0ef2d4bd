/*
 * Turns an Image into PNG bytes. Each row is read with getRGB and packed as a filter byte of 0
 * followed by red, green and blue bytes, so alpha is dropped. The whole buffer goes through one
 * finishing deflate call into an output array sized for stored blocks. The PNG signature is then
 * written, followed by the IHDR, IDAT and IEND chunks, each with its own CRC-32.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Form for the address of the current location: street, postcode, city and country, the fields
 * of the address form, sent as the location's info.
 */
public final class EditAddressScreen extends FormScreen {

    private ItemData location;

    public EditAddressScreen(MainCanvas app, String title) {
        super(app, title);
        screenId = 314;
        location = (ItemData) AppStore.currentItem;
        String[] address = {location.street, location.postcode, location.city, location.country};
        for (int i = 0; i < Resources.addressFieldLabels.length; i++) {
            addTextField(Resources.addressFieldLabels[i], address[i] == null ? "" : address[i],
                    GameConstants.addressFieldSizes[i], GameConstants.addressFieldConstraints[i]);
        }
        commandLabels = Resources.okBackKeys;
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
    }

    public final void run() {
        app.clearFormScreen();
        app.setStatus(Resources.savingText, false, false);
        try {
            String response = HttpClient.postText("https://www.service.example/v05/locations/set_info",
                    "PHPSESSID=" + AppStore.sessionId
                    + "&li=" + location.id
                    + "&st=" + HttpClient.urlEncode(getFieldText(0))
                    + "&zc=" + HttpClient.urlEncode(getFieldText(1))
                    + "&ct=" + HttpClient.urlEncode(getFieldText(2))
                    + "&cy=" + HttpClient.urlEncode(getFieldText(3)), true);
            int result = new JsonObject(response).getInt("r");
            if (result == -1) {
                app.clearStatus(Resources.savingText, false);
                app.switchScreen((short) 204);
                return;
            }
            if (result == 0) {
                location.street = getFieldText(0);
                location.postcode = getFieldText(1);
                location.city = getFieldText(2);
                location.country = getFieldText(3);
            }
        } catch (Exception ex) {
        }
        app.clearStatus(Resources.savingText, true);
    }
}
