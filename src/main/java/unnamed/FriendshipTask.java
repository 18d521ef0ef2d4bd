package unnamed;

/**
 * Sends a changed friendship status of the selected user (AppStore.currentItem) to the server.
 */
public final class FriendshipTask implements Runnable {
    
    /**
     * Screen used for status and messages
     */
    private MainCanvas controller;

    /**
     * Constructor stores the controlling screen.
     * 
     * @param controller Screen used for status and messages
     */
    public FriendshipTask(MainCanvas controller) {
        this.controller = controller;
    }
    
    /**
     * Toggles the friendship status on the server and shows a message
     * for any error that the server reports.
     */
    public final void run() {
        try {
            int status;
            // Toggles the status: 0x02 becomes 0x01 and anything else becomes 0x02. The new value
            // is stored locally only when the server returns 0.
            if (((Waypoint)AppStore.currentItem).relation == 0x02) {
                status = 0x01;
            } else {
                status = 0x02;
            }
            controller.setStatus(Resources.savingStatus, false, false);
            String response = HttpClient.postText("https://www.mapservice.example/v05/users/set_friendship_status",
                                                      "PHPSESSID=" + AppStore.sessionId + "&ui=" + 
                                                      AppStore.currentItem.id + 
                                                      "&ss=" + status, true); 
            JsonObject jsonObj = new JsonObject(response);            
            // 0 is success and -1 opens screen 204. Other codes are tested as bits in the
            // order 1, 2, 4, 16, and the first set bit picks the message.
            int result = jsonObj.getInt("r");
            if (result == 0) {
                ((Waypoint)AppStore.currentItem).relation = (short)status;
            } else if (result == -1) {
                 controller.switchScreen((short)204);
                 controller.hideLoading();               
            } else if ((result & 1) != 0) {
                controller.showAlert(Resources.alreadyFriendError, Resources.okLabel);
                controller.hideLoading();
            } else if ((result & 2) != 0) {
                controller.showAlert(Resources.pendingError, Resources.okLabel);
                controller.hideLoading();
            } else if ((result & 4) != 0) {
                controller.showAlert(Resources.blockedError, Resources.okLabel);
                controller.hideLoading();
            } else if ((result & 16) != 0) {
                controller.showAlert(Resources.limitError, Resources.closeLabel);
                controller.hideLoading();
            } else {
                controller.showAlert(Resources.unknownError, Resources.okLabel);
                controller.hideLoading();
            }            
        } catch (Exception e) {
            // Network or parse failures show the generic message but leave the screen open.
            controller.showAlert(Resources.unknownError, Resources.okLabel);
        }
        // The done status is shown on every path.
        controller.setStatus(Resources.doneStatus, true, true);
    }
}
