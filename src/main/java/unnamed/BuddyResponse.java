/*
 * Answers the pending buddy request held in AppStore: the left soft key accepts, hiding the dialog
 * declines, and either choice starts the worker whose run posts the answer for the captured id and
 * clears the pending request.
 */
package unnamed;

public final class BuddyResponse extends BuddyListForm {

    /**
     * Makes accept and decline one-shot: whichever of onLeftSoftKey and onHide comes first posts
     * the answer, and any later call does nothing.
     */
    private boolean finished = false;
    private boolean accepted = false;
    /**
     * Captured at construction, because run sets AppStore.buddyRequestId to null after posting.
     */
    private Integer buddyId = AppStore.buddyRequestId;

    public BuddyResponse(MainCanvas canvas) {
        super(canvas, Resources.buddyRequestTitle, Resources.formatBuddyRequest(AppStore.buddyRequestName));
        labels = Resources.yesNoKeys;
    }

    public final void onLeftSoftKey() {
        if (!finished) {
            finished = true;
            accepted = true;
            workerEnabled = true;
            startWorker();
        }
    }

    public final void onHide() {
        if (!finished) {
            finished = true;
            accepted = false;
            workerEnabled = true;
            startWorker();
        }
    }

    public final void run() {
        int responseCode;
        try {
            app.closeAlert();
            app.setStatus(Resources.sendingText, false, false);
            // Decline sends 0; accept sends levelA when the id is already a key of
            // AppStore.buddyRequests, otherwise levelB.
            responseCode = 0;
            if (accepted) {
                if (AppStore.buddyRequests.containsKey(buddyId)) {
                    responseCode = GameConstants.levelA;
                } else {
                    responseCode = GameConstants.levelB;
                }
            }
            String body = HttpClient.postText("https://www.chatservice.example/v05/users/response_add_buddy", 
                new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ui=").append(buddyId).append("&rs=").append(responseCode).toString(), 
                true);
            int result = new JsonObject(body).getInt("r");
            if (result == -1) {
                app.switchScreen((short) 204);
                return;
            }
            AppStore.buddyRequestShown = false;
            AppStore.buddyRequestId = null;
            if (app.screenId == 2) {
                ((TabScreen)app.mainScreen).reset();
            }
            PollTask.pollNow = true;
        } catch (Exception ex) {
        }
        app.clearStatus(Resources.sendingText, false);
        app.hideLoading();
    }
}
