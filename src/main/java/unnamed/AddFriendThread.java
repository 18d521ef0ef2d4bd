/*
 * Sends a friend request for the currently selected user on a background thread and shows the
 * server's reply in an alert.
 */
package unnamed;

final class AddFriendThread extends Thread {
	private final MainCanvas owner;

	AddFriendThread(MainCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		Analytics.logEvent("AddFriend");
		owner.setStatus(Resources.addFriendText, false, false);
		JsonObject json = null;
		try {
			StringBuffer query = new StringBuffer("PHPSESSID=");
			query.append(AppStore.sessionId);
			query.append("&ui=");
			query.append(AppStore.currentItem.id.intValue());
			String output = HttpClient.postText("https://www.server.example/v05/users/add_buddy", query.toString(), true);
			json = new JsonObject(output);
			// A zero "r" code counts as success, and the server's "ms" text is shown in either
			// case.
			int result = json.getInt("r");
			// The cached waypoint's relation changes only on success, and never when the current
			// item is the user's own account.
			if(result == 0 && AppStore.currentItem != null && AppStore.currentItem.id.intValue() != AppStore.account.id.intValue())
				((Waypoint)AppStore.currentItem).relation = 0;
			owner.clearStatus(Resources.addFriendText, false);
			owner.showAlert(json.getString("ms"), result == 0 ? Resources.successText : Resources.errorTitle);
			// Asks the polling task to reload users; this runs only when the request and the JSON
			// parsing both succeeded.
			PollTask.reloadUsers = true;
		} catch(Exception e) {
			owner.showAlert(Resources.connectionProblemText, Resources.errorTitle);
		}
	}
}
