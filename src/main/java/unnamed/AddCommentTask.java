/*
 * Comment form with one text field: accepting starts the worker, whose run posts the text to the
 * add_comment service and then sets a reload flag. The target comes from shared state. It is the
 * photo open in the tabbed menu when that screen shows its photo page, and otherwise
 * AppStore.currentItem, whose type picks the id parameter.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class AddCommentTask extends FormScreen
{
	public AddCommentTask(MainCanvas app, String title) {
		super(app, title);
		screenId = 315;
		// Field 0 is the only field, and run reads the comment back from it by that index.
		addTextField(Resources.commentLabel, "", GameConstants.commentMaxLength, 0);
		commandLabels = Resources.sendBackSmileysKeys;
		commandTypes = new int[commandLabels.length];
		commandTypes[0] = Command.OK;
		commandTypes[1] = Command.BACK;
		commandTypes[2] = Command.SCREEN;
		buildForm();
	}

	public final void onAccept() {
		startWorker();
	}

	public final void onCancel() {
		stopWorker();
	}

	public final void onHelp() {
		new SmileyCanvas(app.display, this);
	}

	public final void run() {
		stopWorker();
		app.setStatus(Resources.sendingCommentText, false, false);
		// a comment on the photo currently open in the photo tab
		if (app.subScreen != null && app.nextScreenId == 101 && TabbedMenuScreen.photoPageIndex == ((TabbedMenuScreen) app.subScreen).activeIndex) {
			Analytics.logEvent("PicComment");
			// Only the comment text is URL-encoded; the session id and the photo id are appended
			// as they are.
			HttpClient.postText("https://www.social.example/v05/settings/add_comment", "PHPSESSID=" + AppStore.sessionId + "&pi=" + ((TabbedMenuScreen) app.subScreen).getPhotoPage().photoId + "&cm=" + HttpClient.urlEncode(getFieldText(0)), false);
			app.clearStatus(Resources.sendingCommentText, false);
			((TabbedMenuScreen) app.subScreen).getPhotoPage().reloadPending = true;
		} else {
			Analytics.logEvent("Comment");
			// Types 0 to 2 send the id as ui, 3 and 4 as li, and 6 as ei. Any other type posts
			// nothing but still sets the refresh flag and clears the status.
			switch (AppStore.currentItem.type) {
				case 0:
				case 1:
				case 2:
					HttpClient.postText("https://www.social.example/v05/settings/add_comment", "PHPSESSID=" + AppStore.sessionId + "&ui=" + AppStore.currentItem.id + "&cm=" + HttpClient.urlEncode(getFieldText(0)), false);
					break;
				case 3:
				case 4:
					HttpClient.postText("https://www.social.example/v05/settings/add_comment", "PHPSESSID=" + AppStore.sessionId + "&li=" + AppStore.currentItem.id + "&cm=" + HttpClient.urlEncode(getFieldText(0)), false);
					break;
				case 6:
					HttpClient.postText("https://www.social.example/v05/settings/add_comment", "PHPSESSID=" + AppStore.sessionId + "&ei=" + AppStore.currentItem.id + "&cm=" + HttpClient.urlEncode(getFieldText(0)), false);
			}
			CommentsPanel.refreshPending = true;
			app.clearStatus(Resources.sendingCommentText, false);
		}
	}
}
