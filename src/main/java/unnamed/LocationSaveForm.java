/*
 * Collects a name, a description, two "save in" boxes and a category for AppStore.currentLocation,
 * then saves the location to the server. The constructor sets the default boxes from the calling
 * screen. onAccept checks the input, logs an analytics event and starts the worker. The worker's
 * run posts the form, copies the reply fields into the location and files it into the favourites
 * or public lists. onCancel logs the same event with the other "Completed" value and leaves the
 * form. The static isGeoMode flag, set outside this class, picks the event name and whether a
 * successful save opens screen 101.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class LocationSaveForm extends FormScreen {
    /**
     * Shared by all instances; it is cleared on cancel, after a successful save and when the
     * server answers -1.
     */
    public static boolean isGeoMode = false;
    /**
     * Reused for every event; only the "Completed" key is written, so each accept or cancel
     * overwrites the previous value.
     */
    private Hashtable params = new Hashtable();
    
    public LocationSaveForm(MainCanvas controller, String title) {
        super(controller, title);
        
        this.screenId = 305;
        
        int i = 0;
        // onAccept and run read text fields 0 and 1 as name and description and items 2 and 3 as
        // the save-in and category choices, which matches two labels here followed by the two
        // choices added below.
        for (int len = Resources.nameDescriptionLabels.length; i < len; ++i) {
            this.addTextField(Resources.nameDescriptionLabels[i], "", GameConstants.locationFieldSizes[i], GameConstants.locationFieldConstraints[i]);
        }
        
        // Screen 6 is the one whose saves are logged as CreateLocMap; from there both save-in
        // boxes start unchecked.
        if (controller.screenId == 6) {
            this.addMultiChoice(Resources.saveInLabel, Resources.saveInChoices, 
                new boolean[]{false, false});
        } else {
            // Any other calling screen must have a SettingsMenu as its main screen, or this cast
            // throws; tab 1 pre-checks the second box and every other tab pre-checks the first.
            SettingsMenu state = (SettingsMenu) controller.mainScreen;
            if (state.selectedTab == 1) {
                this.addMultiChoice(Resources.saveInLabel, Resources.saveInChoices, 
                    new boolean[]{false, true});
            } else {
                this.addMultiChoice(Resources.saveInLabel, Resources.saveInChoices, 
                    new boolean[]{true, false});
            }
        }
        
        this.addChoice(Resources.categoryLabel, Resources.categoryChoices);
        this.commandLabels = Resources.yesNoLabels;
        // Only the first two entries are set, so yesNoLabels needs at least two labels: the first
        // becomes OK and the second BACK.
        this.commandTypes = new int[this.commandLabels.length];
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.BACK;
        this.buildForm();
    }
    
    public final void onAccept() {
        // Trimming rejects a name made only of spaces, e.g. "   " becomes "".
        if (this.getFieldText(0).trim().equals("")) {
            this.controller.showAlert(Resources.nameRequired, Resources.errorTitle);
            return;
        }
        
        if (!this.isChoiceSelected(2, 0) && !this.isChoiceSelected(2, 1)) {
            this.controller.showAlert(Resources.selectRequired, Resources.errorTitle);
            return;
        }
        
        // The duplicate check uses the untrimmed text and looks only in the favourites table.
        if (!AppStore.containsName(this.getFieldText(0), AppStore.favouritesById)) {
            params.put("Completed", StringTables.yesNoOptions[0]);
            
            // Geo mode is tested before the screen, so a geo save started from screen 6 is still
            // logged as CreateLocGeo.
            if (isGeoMode) {
                Analytics.trackEvent("CreateLocGeo", params);
            } else if (this.controller.screenId == 6) {
                Analytics.trackEvent("CreateLocMap", params);
            } else {
                Analytics.trackEvent("CreateLocList", params);
            }
            
            // From here the save continues in run; a failed save there hands this form back to the
            // controller as formScreen.
            this.startWorker();
        } else {
            this.controller.showAlert(Resources.duplicateName, Resources.errorTitle);
        }
    }
    
    public final void onCancel() {
        params.put("Completed", StringTables.yesNoOptions[1]);
        
        // Geo mode and screen 6 close the form in place, and screen 6 also drops the pending
        // location; any other screen goes to screen 304.
        if (isGeoMode) {
            Analytics.trackEvent("CreateLocGeo", params);
            isGeoMode = false;
            this.controller.clearFormScreen();
        } else if (this.controller.screenId == 6) {
            Analytics.trackEvent("CreateLocMap", params);
            this.controller.clearFormScreen();
            AppStore.currentLocation = null;
        } else {
            Analytics.trackEvent("CreateLocList", params);
            this.controller.switchScreen((short) 304);
        }
    }
    
    public final void run() {
        try {
            String name = this.getFieldText(0);
            String desc = this.getFieldText(1);
            int category = this.getChoiceIndex(3);
            // Box 0 alone gives 0, box 1 alone gives 1 and both give 2; onAccept has already
            // ensured that at least one is checked.
            int visibility = 0;
            
            if (this.isChoiceSelected(2, 0) && this.isChoiceSelected(2, 1)) {
                visibility = 2;
            } else if (this.isChoiceSelected(2, 1)) {
                visibility = 1;
            }
            
            // The form is cleared before the blocking request, and the saving status shows while
            // it runs.
            this.controller.clearFormScreen();
            this.controller.setStatus(Resources.savingMessage, false, false);
            
            StringBuffer postData = new StringBuffer();
            // Form-encoded body: name and description are URL-encoded, while coordinates and
            // numbers are appended as plain text. A null currentLocation throws here and ends in
            // the generic error alert.
            postData.append("PHPSESSID=").append(AppStore.sessionId);
            postData.append("&n=").append(HttpClient.urlEncode(name));
            postData.append("&i=").append(HttpClient.urlEncode(desc));
            postData.append("&a=").append(AppStore.currentLocation.latitude);
            postData.append("&o=").append(AppStore.currentLocation.longitude);
            postData.append("&pb=").append(visibility);
            postData.append("&ci=").append(category);
            
            String response = HttpClient.postText(
                "https://www.geoshare.example/v05/locations/add_user_location", 
                postData.toString(), true);
            
            JsonObject json = new JsonObject(response);
            // "r" is 0 on success and -1 for screen 204; any other value is a flag code passed to
            // describeErrors.
            int result = json.getInt("r");
            // Called before the branch so the loading indicator goes away for every reply that
            // parses.
            this.controller.hideLoading();
            
            if (result == 0) {
                // The reply's "li" value must be an Integer, or the cast throws into the generic
                // error path.
                AppStore.currentLocation.id = (Integer) json.get("li");
                AppStore.currentLocation.name = json.getString("n");
                AppStore.currentLocation.category = json.getInt("ci");
                AppStore.currentLocation.description = json.getString("i");
                
                // A description that the server sends as the text "null" is stored as empty.
                if (AppStore.currentLocation.description.equals("null") || AppStore.currentLocation.description.equals("")) {
                    AppStore.currentLocation.description = "";
                }
                
                AppStore.currentLocation.longitude = json.getDouble("o");
                AppStore.currentLocation.latitude = json.getDouble("a");
                AppStore.currentLocation.street = json.getString("st");
                AppStore.currentLocation.postcode = json.getString("zc");
                AppStore.currentLocation.city = json.getString("ct");
                AppStore.currentLocation.country = json.getString("cy");
                AppStore.currentLocation.avatarTime = json.getLong("av");
                // An avatar time of zero means the location has no avatar.
                AppStore.currentLocation.hasAvatar = AppStore.currentLocation.avatarTime != 0L;
                AppStore.currentLocation.flagged = json.getInt("ur") != 0;
                AppStore.currentLocation.rating = json.getInt("rt");
                AppStore.currentLocation.ratingCount = json.getInt("crt");
                AppStore.currentLocation.seen = true;
                AppStore.currentLocation.hasPosition = true;
                AppStore.currentLocation.category = 0;
                
                // The distance is updated first because insertByDistance places the location in
                // the list by that distance.
                AppStore.updateDistance(AppStore.currentLocation);
                
                // Only visibility 1 goes to the public list, and only if that table has been
                // loaded; 0 and 2 go to favourites and are saved. E.g. both boxes checked gives 2,
                // so the location becomes a favourite of type 3.
                if (visibility != 0 && visibility != 2) {
                    if (AppStore.publicLocationsById != null) {
                        AppStore.currentLocation.type = 4;
                        AppStore.publicLocationsById.put(AppStore.currentLocation.id, AppStore.currentLocation);
                        AppStore.insertByDistance(AppStore.publicLocations, AppStore.currentLocation);
                    }
                } else {
                    AppStore.currentLocation.type = 3;
                    AppStore.favouritesById.put(AppStore.currentLocation.id, AppStore.currentLocation);
                    AppStore.insertByDistance(AppStore.favouriteList, AppStore.currentLocation);
                    
                    // On settings page 0, the stored copy of the favourites is refreshed so it
                    // includes the new entry.
                    if (SettingsMenu.pageIndex == 0) {
                        AppStore.storedFavourites = AppStore.copyHashtable(
                            AppStore.favouritesById, AppStore.storedFavourites);
                    }
                    
                    AppStore.saveFavourites(false);
                }
                
                this.controller.setStatus(Resources.savedMessage, true, !isGeoMode);
                
                // A geo save makes the new location the current item and opens screen 101, with
                // the flag reset.
                if (isGeoMode) {
                    isGeoMode = false;
                    AppStore.currentItem = AppStore.currentLocation;
                    this.controller.switchScreen((short) 101);
                }
                
                // Screen 3 reloads its settings page, and screen 6 marks the map objects for
                // redrawing.
                if (this.controller.screenId == 3) {
                    ((SettingsMenu) this.controller.mainScreen).resetPage();
                } else if (this.controller.screenId == 6) {
                    MapRenderer.objectsChanged = true;
                }
                
                // Cleared so that the next save needs a fresh location.
                AppStore.currentLocation = null;
            } else {
                // -1 leaves geo mode and opens screen 204; any other code is listed by
                // describeErrors.
                switch (result) {
                    case -1:
                        isGeoMode = false;
                        this.controller.switchScreen((short) 204);
                        break;
                        
                    default:
                        String errorMsg = describeErrors(result);
                        this.controller.showAlert(errorMsg, Resources.errorTitle);
                }
                
                // The form was cleared before the request, so it is handed back here and the
                // controller holds it again after a failed save.
                this.controller.formScreen = this;
            }
        } catch (Exception e) {
            // Network failures, parse failures and a missing location all end here.
            this.controller.showAlert(Resources.genericError, Resources.errorTitle);
            this.controller.formScreen = this;
        }
    }
    
    // Builds the error text from the bit flags of a failed save
    private static String describeErrors(int code) {
        // Flags are tested from 32 down, and each matched value is subtracted, so each later test
        // "code - k >= 0" sees only lower bits. E.g. 40: 40-32=8 adds name taken, 8-16<0 skips
        // password, 8-8=0 adds email, and nothing else matches.
        Vector errors = new Vector();
        
        if (code - 32 >= 0) {
            errors.addElement(Resources.errorNameTaken);
            code -= 32;
        }
        
        if (code - 16 >= 0) {
            errors.addElement(Resources.errorPassword);
            code -= 16;
        }
        
        if (code - 8 >= 0) {
            errors.addElement(Resources.errorEmail);
            code -= 8;
        }
        
        if (code - 4 >= 0) {
            errors.addElement(Resources.errorCountry);
            code -= 4;
        }
        
        // Bit 2 and bit 1 both add the generic error, so code 3 lists it twice.
        if (code - 2 >= 0) {
            errors.addElement(Resources.genericError);
            code -= 2;
        }
        
        // This is the lowest flag, so nothing is subtracted after it.
        if (code - 1 >= 0) {
            errors.addElement(Resources.genericError);
        }
        
        // A code with no flags set, such as a negative one other than -1, yields only the header
        // line.
        StringBuffer sb = new StringBuffer(Resources.errorHeader);
        sb.append(" \n");
        
        int i = 0;
        for (int len = errors.size(); i < len; ++i) {
            sb.append(errors.elementAt(i));
            // The separator goes between items only, never after the last one.
            if (i != len - 1) {
                sb.append(", ");
            }
        }
        
        return sb.toString();
    }
}
