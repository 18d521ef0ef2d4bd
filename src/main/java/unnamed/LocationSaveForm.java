package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class LocationSaveForm extends FormScreen {
    public static boolean isGeoMode = false;
    private Hashtable params = new Hashtable();
    
    public LocationSaveForm(MainCanvas controller, String title) {
        super(controller, title);
        
        this.screenId = 305;
        
        int i = 0;
        for (int len = Resources.chatTitles.length; i < len; ++i) {
            this.addTextField(Resources.chatTitles[i], "", GameConstants.bounds[i], GameConstants.offsets[i]);
        }
        
        if (controller.screenId == 6) {
            this.addMultiChoice(Resources.visibilityLabel, Resources.errorLabels, 
                new boolean[]{false, false});
        } else {
            SettingsMenu state = (SettingsMenu) controller.mainScreen;
            if (state.selectedTab == 1) {
                this.addMultiChoice(Resources.visibilityLabel, Resources.errorLabels, 
                    new boolean[]{false, true});
            } else {
                this.addMultiChoice(Resources.visibilityLabel, Resources.errorLabels, 
                    new boolean[]{true, false});
            }
        }
        
        this.addChoice(Resources.categoryLabel, Resources.menuLabels);
        this.commandLabels = Resources.yesNoLabels;
        this.commandTypes = new int[this.commandLabels.length];
        this.commandTypes[0] = Command.OK;
        this.commandTypes[1] = Command.BACK;
        this.buildForm();
    }
    
    public final void onAccept() {
        if (this.getText2(0).trim().equals("")) {
            this.controller.showAlert(Resources.nameRequired, Resources.errorTitle);
            return;
        }
        
        if (!this.isSelected2(2, 0) && !this.isSelected2(2, 1)) {
            this.controller.showAlert(Resources.selectRequired, Resources.errorTitle);
            return;
        }
        
        if (!AppStore.containsName(this.getText2(0), AppStore.feedsById)) {
            params.put("Completed", StringTables.yesNoOptions[0]);
            
            if (isGeoMode) {
                Analytics.trackEvent("CreateLocGeo", params);
            } else if (this.controller.screenId == 6) {
                Analytics.trackEvent("CreateLocMap", params);
            } else {
                Analytics.trackEvent("CreateLocList", params);
            }
            
            this.startWorker();
        } else {
            this.controller.showAlert(Resources.duplicateName, Resources.errorTitle);
        }
    }
    
    public final void onCancel() {
        params.put("Completed", StringTables.yesNoOptions[1]);
        
        if (isGeoMode) {
            Analytics.trackEvent("CreateLocGeo", params);
            isGeoMode = false;
            this.controller.clearFormScreen();
        } else if (this.controller.screenId == 6) {
            Analytics.trackEvent("CreateLocMap", params);
            this.controller.clearFormScreen();
            AppStore.currentFeed = null;
        } else {
            Analytics.trackEvent("CreateLocList", params);
            this.controller.switchScreen((short) 304);
        }
    }
    
    public final void run() {
        try {
            String name = this.getText2(0);
            String desc = this.getText2(1);
            int michelinRating = this.getSelectedIndex2(3);
            int visibility = 0;
            
            if (this.isSelected2(2, 0) && this.isSelected2(2, 1)) {
                visibility = 2;
            } else if (this.isSelected2(2, 1)) {
                visibility = 1;
            }
            
            this.controller.clearFormScreen();
            this.controller.setStatus(Resources.savingMessage, false, false);
            
            StringBuffer postData = new StringBuffer();
            postData.append("PHPSESSID=").append(AppStore.pendingSearch);
            postData.append("&n=").append(HttpClient.urlEncode(name));
            postData.append("&i=").append(HttpClient.urlEncode(desc));
            postData.append("&a=").append(AppStore.currentFeed.latitude);
            postData.append("&o=").append(AppStore.currentFeed.longitude);
            postData.append("&pb=").append(visibility);
            postData.append("&ci=").append(michelinRating);
            
            String response = HttpClient.postText(
                "https://www.geoshare.example/v05/locations/add_user_location", 
                postData.toString(), true);
            
            JsonObject json = new JsonObject(response);
            int result = json.getInt("r");
            this.controller.hideLoading();
            
            if (result == 0) {
                AppStore.currentFeed.id = (Integer) json.get("li");
                AppStore.currentFeed.name = json.getString("n");
                AppStore.currentFeed.category = json.getInt("ci");
                AppStore.currentFeed.description = json.getString("i");
                
                if (AppStore.currentFeed.description.equals("null") || AppStore.currentFeed.description.equals("")) {
                    AppStore.currentFeed.description = "";
                }
                
                AppStore.currentFeed.longitude = json.getDouble("o");
                AppStore.currentFeed.latitude = json.getDouble("a");
                AppStore.currentFeed.street = json.getString("st");
                AppStore.currentFeed.postcode = json.getString("zc");
                AppStore.currentFeed.city = json.getString("ct");
                AppStore.currentFeed.country = json.getString("cy");
                AppStore.currentFeed.avatarTime = json.getLong("av");
                AppStore.currentFeed.hasAvatar = AppStore.currentFeed.avatarTime != 0L;
                AppStore.currentFeed.flagged = json.getInt("ur") != 0;
                AppStore.currentFeed.rating = json.getInt("rt");
                AppStore.currentFeed.ratingCount = json.getInt("crt");
                AppStore.currentFeed.seen = true;
                AppStore.currentFeed.hasPosition = true;
                AppStore.currentFeed.category = 0;
                
                AppStore.updateDistance(AppStore.currentFeed);
                
                if (visibility != 0 && visibility != 2) {
                    if (AppStore.feedMap != null) {
                        AppStore.currentFeed.type = 4;
                        AppStore.feedMap.put(AppStore.currentFeed.id, AppStore.currentFeed);
                        AppStore.insertByDistance(AppStore.pendingFeeds, AppStore.currentFeed);
                    }
                } else {
                    AppStore.currentFeed.type = 3;
                    AppStore.feedsById.put(AppStore.currentFeed.id, AppStore.currentFeed);
                    AppStore.insertByDistance(AppStore.feedList, AppStore.currentFeed);
                    
                    if (SettingsMenu.pageIndex == 0) {
                        AppStore.feedCache = AppStore.copyHashtable(
                            AppStore.feedsById, AppStore.feedCache);
                    }
                    
                    AppStore.saveFeeds(false);
                }
                
                this.controller.setStatus(Resources.savedMessage, true, !isGeoMode);
                
                if (isGeoMode) {
                    isGeoMode = false;
                    AppStore.currentItem = AppStore.currentFeed;
                    this.controller.switchScreen((short) 101);
                }
                
                if (this.controller.screenId == 3) {
                    ((SettingsMenu) this.controller.mainScreen).resetPage();
                } else if (this.controller.screenId == 6) {
                    MapRenderer.objectsChanged = true;
                }
                
                AppStore.currentFeed = null;
            } else {
                switch (result) {
                    case -1:
                        isGeoMode = false;
                        this.controller.switchScreen((short) 204);
                        break;
                        
                    default:
                        String errorMsg = describeErrors(result);
                        this.controller.showAlert(errorMsg, Resources.errorTitle);
                }
                
                this.controller.formScreen = this;
            }
        } catch (Exception e) {
            this.controller.showAlert(Resources.genericError, Resources.errorTitle);
            this.controller.formScreen = this;
        }
    }
    
    // Builds the error text from the bit flags of a failed save
    private static String describeErrors(int code) {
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
        
        if (code - 2 >= 0) {
            errors.addElement(Resources.genericError);
            code -= 2;
        }
        
        if (code - 1 >= 0) {
            errors.addElement(Resources.genericError);
        }
        
        StringBuffer sb = new StringBuffer(Resources.errorHeader);
        sb.append(" \n");
        
        int i = 0;
        for (int len = errors.size(); i < len; ++i) {
            sb.append(errors.elementAt(i));
            if (i != len - 1) {
                sb.append(", ");
            }
        }
        
        return sb.toString();
    }
}
