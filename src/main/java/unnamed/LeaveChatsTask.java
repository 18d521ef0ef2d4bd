/*
 * Asks the user to confirm leaving every chat; yes starts the worker thread, while hiding the
 * dialog only closes the alert. The worker walks a snapshot of the chat ids and posts one leave
 * request per chat. It removes a chat locally only when the server answers r = 0. An answer of r =
 * -1 ends the loop and switches to screen 204. controller.busy is held for the whole run and
 * cleared on every exit path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Confirms leaving all chats, then leaves them one after the other on the server (as
 * LeaveChatScreen does for one) and drops each from the local chat list.
 */
public final class LeaveChatsTask extends BuddyListForm {

    public LeaveChatsTask(MainCanvas controller) {
        super(controller, Resources.leaveChatTitle, Resources.deleteAllMsgLabel);
        labels = Resources.yesNoKeys;
    }

    public final void onLeftSoftKey() {
        workerEnabled = true;
        startWorker();
    }

    public final void onHide() {
        controller.closeAlert();
    }

    public final void run() {
        controller.busy = true;
        controller.closeAlert();
        controller.setStatus(Resources.leaveChatText, false, false);
        // The keys are copied first because chats are removed from chatsById inside the loop.
        Vector ids = new Vector();
        for (Enumeration keys = AppStore.chatsById.keys(); keys.hasMoreElements();) {
            ids.addElement(keys.nextElement());
        }
        try {
            for (int i = 0; i < ids.size(); i++) {
                Integer id = (Integer) ids.elementAt(i);
                String response = HttpClient.postText("https://www.service.example/v05/chats/leave",
                        "PHPSESSID=" + AppStore.sessionId + "&ci=" + id, true);
                int result = new JsonObject(response).getInt("r");
                if (result == -1) {
                    controller.clearStatus(Resources.leaveChatText, false);
                    controller.switchScreen((short) 204);
                    return;
                }
                // Any other result leaves that chat in the list and the loop goes on to the next
                // id.
                if (result == 0) {
                    AppStore.chatsById.remove(id);
                    if (AppStore.unreadChatIds != null) {
                        AppStore.unreadChatIds.removeElement(id);
                    }
                }
            }
            AppStore.currentItem = null;
            controller.setStatus(Resources.chatLeftText, true, true);
        } catch (Exception ex) {
            // Chats left before the failure stay removed, and the rest remain.
            controller.clearStatus(Resources.leaveChatText, true);
        } finally {
            controller.busy = false;
        }
    }
}
