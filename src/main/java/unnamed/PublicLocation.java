/*
 * Confirms making the current location public; the left soft key starts a worker that posts the
 * location's id and shows the outcome.
 */
package unnamed;

public final class PublicLocation extends BuddyListForm {

    public PublicLocation(MainCanvas canvas) {
        super(canvas, Resources.makePublicTitle, Resources.formatMakePublic(AppStore.currentItem.name));
        labels = Resources.yesNoKeys;
    }

    public final void onLeftSoftKey() {
        workerEnabled = true;
        startWorker();
    }

    public final void run() {
        try {
            app.setStatus(Resources.updatingText, false, false);
            String body = HttpClient.postText("https://www.chatservice.example/v05/locations/set_public", 
                new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&li=").append(AppStore.currentItem.id).toString(), true);
            JsonObject json = new JsonObject(body);
            int result = json.getInt("r");
            // An r of 0 means success, -1 switches to screen 204, and anything else shows the
            // not-public error.
            if (result == 0) {
                app.showAlert(Resources.locationPublicText, Resources.successTitle);
            } else if (result == -1) {
                app.closeAlert();
                app.switchScreen((short)204);
            } else {
                app.showAlert(Resources.locationNotPublicText, Resources.errorTitle);
            }
            // Set after any parsed reply, failures included, but not when the request or the
            // parsing throws.
            PollTask.reloadLocations = true;
        } catch (Exception ex) {
            app.showAlert(Resources.locationNotPublicText, Resources.errorTitle);
        }
        // Reached on both the normal and the exception path, since the catch only shows an alert.
        app.clearStatus(Resources.updatingText, false);
    }

    public final void onHide() {
        app.closeAlert();
    }

}
