package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Confirms deleting all buddies (menu action 19, "delete all"), then deletes them one after the
 * other on the server, as BuddyDeleteForm does for one, and from the local lists.
 */
public final class BuddyActionForm extends BuddyListForm {

    public BuddyActionForm(MainCanvas controller) {
        super(controller, Resources.deleteBuddyTitle, Resources.deleteAllLabel);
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
        controller.closeAlert();
        controller.setStatus(Resources.deletingText, false, false);
        Vector buddies = new Vector();
        for (Enumeration items = AppStore.itemsById.elements(); items.hasMoreElements();) {
            MapObject item = (MapObject) items.nextElement();
            if (item.id.intValue() != AppStore.account.id.intValue()) {
                buddies.addElement(item);
            }
        }
        try {
            for (int i = 0; i < buddies.size(); i++) {
                MapObject buddy = (MapObject) buddies.elementAt(i);
                String response = HttpClient.postText("http://www.server.example/v05/users/delete_buddy",
                        "PHPSESSID=" + AppStore.pendingSearch + "&bi=" + buddy.id, true);
                int result = new JsonObject(response).getInt("r");
                if (result == -1) {
                    controller.clearStatus(Resources.deletingText, false);
                    controller.switchScreen((short) 204);
                    return;
                }
                if (result == 0 || result == 2) {
                    AppStore.itemsById.remove(buddy.id);
                    AppStore.visibleItems.removeElement(buddy);
                    if (HomeScreen.savedPage == 0) {
                        AppStore.itemsCache.remove(buddy.id);
                    }
                    buddy.type = 2;
                }
            }
            AppStore.saveItems(true);
            controller.setStatus(Resources.buddyDeletedText, true, true);
            PollTask.pendingRefresh = true;
        } catch (Exception e) {
            controller.clearStatus(Resources.deletingText, true);
        }
    }
}
