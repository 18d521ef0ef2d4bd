/*
 * Asks for confirmation before leaving the current chat. The yes key enables and starts the
 * worker, whose run posts the leave request, removes the chat from the local map and unread list
 * on success, or goes to screen 204 on code -1. Afterwards it clears the busy flag, closes the sub
 * screen, refreshes, and clears the current item. Hiding only closes the alert.
 */
package unnamed;

/**
 * Simple dialog for confirming the user wants to leave the current chat.
 */
public final class LeaveChatScreen extends BuddyListForm {

    public LeaveChatScreen(MainCanvas controller) {
        super(controller, Resources.leaveChatTitle, Resources.leaveChatQuestion);
        labels = Resources.yesNoLabels;

        // The worker stays disabled until the user confirms.
        workerEnabled = false;
    }

    public final void onLeftSoftKey() {
        // yes
        workerEnabled = true;

        // leave the chat in the worker (run)
        startWorker();
    }

    public final void onHide() {
        app.closeAlert();
    }

    public final void run() {
        try {
            // indicate blocked screen operation
            app.busy = true;

            // The id is read before the current item is cleared; the same Integer is the key for
            // the map and the unread vector.
            Integer id = AppStore.currentItem.id;

            app.closeAlert();
            app.setStatus(Resources.leaveChatText, false, false);

            String response = HttpClient.postText("https://www.service.example/v05/chats/leave",
                    "PHPSESSID=" + AppStore.sessionId +
                    "&ci=" + id,
                    true);

            JsonObject json = new JsonObject(response);
            if (json.getInt("r") == 0) {
                AppStore.chatsById.remove(id);

                // The unread list may be null and is only changed when it holds the id.
                if (AppStore.unreadChatIds != null && AppStore.unreadChatIds.contains(id)) {
                    AppStore.unreadChatIds.removeElement(id);
                }

                app.setStatus(Resources.chatLeftText, true, true);
            } else if (json.getInt("r") == -1) {
                app.clearStatus(Resources.leaveChatText, false);
                app.switchScreen((short) 204);
            }
        } catch (Exception ex) {
            app.clearStatus(Resources.leaveChatText, false);
        } finally {
            // Runs on every path, including the -1 branch and failures, releasing the busy flag
            // and clearing the current item.
            app.busy = false;
            app.closeSubAndRefresh();
            app.refreshScreens();
                
            AppStore.currentItem = null;
        }

        // Reached after the finally block whenever no exception escapes, since no branch returns
        // early.
        app.clearStatus(Resources.leaveChatText, false);
    }

}
