package unnamed;

/**
 * Simple dialog for confirming the user wants to leave the current chat.
 */
public final class LeaveChatScreen extends BuddyListForm {

    public LeaveChatScreen(MainCanvas controller) {
        super(controller, Resources.leaveChatTitle, Resources.leaveChatQuestion);
        softKeyLabels = Resources.yesNoLabels;

        leaving = false;
    }

    public final void onLeftSoftKey() {
        // yes
        leaving = true;

        // close screen
        closeDialog();
    }

    public final void onHide() {
        app.closePopup();
    }

    public final void run() {
        try {
            // indicate blocked screen operation
            app.busy = true;

            Integer id = ((MapObject) AppStore.currentItem).id;

            app.closePopup();
            app.showStatus(Resources.leaveChatText, false, false);

            String response = HttpClient.postText("http://www.service.example/v05/chats/leave",
                    "PHPSESSID=" + AppStore.pendingSearch +
                    "&ci=" + id,
                    true);

            JsonObject json = new JsonObject(response);
            if (json.getInt("r") == 0) {
                AppStore.locationItems.remove(id);

                if (AppStore.nearbyItems != null && AppStore.nearbyItems.contains(id)) {
                    AppStore.nearbyItems.removeElement(id);
                }

                app.showStatus(Resources.chatLeftText, true, true);
            } else if (json.getInt("r") == -1) {
                app.showResult(Resources.leaveChatText, false);
                app.showScreen((short) 204);
            }
        } catch (Exception ex) {
            app.showResult(Resources.leaveChatText, false);
        } finally {
            app.busy = false;
            app.back();
            app.refresh();
                
            AppStore.currentItem = null;
        }

        app.showResult(Resources.leaveChatText, false);
    }

}
