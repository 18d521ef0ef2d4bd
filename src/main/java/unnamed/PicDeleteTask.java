/*
 * Shows a yes/no confirmation for deleting a photo. The left soft key runs run() on a new thread,
 * which asks the server to delete the photo under the photo page's cursor. On result 0 it removes
 * that photo from the session; other codes go through handleError to screens or alerts.
 */
package unnamed;

public final class PicDeleteTask extends BuddyListForm {
    
    public PicDeleteTask(MainCanvas controller) {
        super(controller, Resources.deleteTitle, Resources.deleteText);
        this.labels     = Resources.yesNoLabels;
        this.workerEnabled = false;
    }
    
    
    /**
     * The thread is started before the alert closes, so the request runs while the dialog is
     * dismissed.
     */
    public final void onLeftSoftKey() {
        Analytics.track("PicDelete");
        Thread task = new Thread(this);
        task.start();
        controller.closeAlert();
                                            
    }
    
    public final void run() {
        int result;
        
        // The delete is attempted only when a sub-screen is open and nextScreenId is 101;
        // otherwise run does nothing.
        if ((controller.subScreen != null) && (controller.nextScreenId == 101)) {
            try {
                PhotoSession session = ((TabbedMenuScreen)controller.subScreen).getPhotoPage();
                String response;
                // With the header cell the photo deleted is the one before the cursor in
                // item.pics.
                if (session.hasHeaderCell) {
                     response  = ServerApi.deletePhoto(session.item.pics[session.cursor - 1], session.item);    
                } else {
                     response  = ServerApi.deletePhoto(session.item.pics[session.cursor], session.item);    
                }                    
                JsonObject jsonObj = new JsonObject(response);           
                result = jsonObj.getInt("r");
                // On success it returns at once, so handleError is never called.
                if (result == 0) {
                    session.removeSelected();
                    return;
                }
                handleError(result);
           } catch (Exception e) {
                // Any failure, such as a bad response, a failed cast or an index out of range, is
                // passed as code 5, which falls to the default case.
                handleError(5);
           }
        }
    }
    /**
     * This method turns the result codes sent from the
     * server into meaningful user messages
     * 
     * @param code The result code received from the server.
     */
    private void handleError(int code) {
        switch (code) {
            case -1:
                controller.switchScreen((short)204);
                controller.hideLoading();
                break;
            // Code -2 returns without any alert or hideLoading call.
            case -2:
                return;
            // Unlike the other cases, -3 shows its alert without calling hideLoading.
            case -3:
                controller.showAlert(Resources.deleteFailed, Resources.okLabel);
                break;
            default:
                controller.showAlert(Resources.unknownError, Resources.okLabel);
                controller.hideLoading();
                break;
        }
        return;         
    }
    
    public final void onHide() {
        controller.closeAlert();
    }
}
