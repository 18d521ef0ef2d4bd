package unnamed;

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
        // The confirmation goes away before the first request is sent.
        controller.closeAlert();
        controller.setStatus(Resources.deletingText, false, false);
        try {
            // The server lists the buddies a page at a time; each deletion moves the next ones
            // up, so its first page is asked again until it holds no buddy.
            for (Vector buddies = firstPage(); buddies.size() > 0; buddies = firstPage()) {
                boolean deleted = false;
                for (int i = 0; i < buddies.size(); i++) {
                    Integer id = (Integer) buddies.elementAt(i);
                    String response = HttpClient.postText("https://www.server.example/v05/users/delete_buddy",
                            "PHPSESSID=" + AppStore.sessionId + "&bi=" + id, true);
                    int result = new JsonObject(response).getInt("r");
                    // A result of -1 stops the whole run and switches to screen 204. Buddies
                    // already removed from the local lists stay removed, but they are not saved.
                    if (result == -1) {
                        controller.clearStatus(Resources.deletingText, false);
                        controller.switchScreen((short) 204);
                        return;
                    }
                    // Results 0 and 2 both drop the buddy locally. Only 0 counts towards asking
                    // the first page again.
                    if (result == 0 || result == 2) {
                        deleted |= result == 0;
                        MapObject buddy = (MapObject) AppStore.itemsById.remove(id);
                        if (buddy != null) {
                            AppStore.visibleItems.removeElement(buddy);
                            // The object is kept but its type is changed to 2 once it leaves the
                            // lists.
                            buddy.type = 2;
                        }
                        // The cache entry is dropped only while HomeScreen.savedPage is 0.
                        if (HomeScreen.savedPage == 0) {
                            AppStore.itemsCache.remove(id);
                        }
                    }
                }
                // a page the server would not shorten is not asked again
                if (!deleted) {
                    break;
                }
            }
            // The lists are saved once, after the last page.
            AppStore.saveItems(true);
            controller.setStatus(Resources.buddyDeletedText, true, true);
            PollTask.reloadUsers = true;
        } catch (Exception e) {
            // Any network or parse failure ends the run here, and removals made so far are not
            // saved.
            controller.clearStatus(Resources.deletingText, true);
        }
    }

    /** The ids of the buddies on the server's first page of the user's buddy list. */
    private static Vector firstPage() throws JsonException {
        JsonArray page = new JsonArray(HttpClient.postText("https://www.geoapp.example/v05/users/get_friends",
                "PHPSESSID=" + AppStore.sessionId + "&a=" + AppStore.account.latitude + "&o="
                        + AppStore.account.longitude + "&am=" + AppStore.itemsPerRequest + "&p=0", true));
        Vector buddies = new Vector();
        // Element 0 holds the entry count and the entries follow at 1..count, so a count of 0 ends
        // the loop in run. Each "bi" must be an Integer.
        int count = page.getInt(0);
        for (int i = 1; i <= count; i++) {
            Integer id = (Integer) page.getJSONObject(i).get("bi");
            // The user's own id is skipped. A page holding only that id counts as empty.
            if (id.intValue() != AppStore.account.id.intValue()) {
                buddies.addElement(id);
            }
        }
        return buddies;
    }
}
