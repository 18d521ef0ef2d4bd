/*
 * Login form that copies the user name, password and remember flag into AppStore and then goes to
 * screen 1. The alternate action keeps only the user name, blanks the password and goes to screen
 * 214. Both paths create the account Waypoint when none exists. If the stored session was a guest
 * one, they also stop the poll task and reset the chat list, home and settings paging.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class LoginScreen extends FormScreen
{
	public LoginScreen(MainCanvas app, String title) {
		super(app, title);
		screenId = 301;
		LoginChoiceScreen.defaultIndex = 1;
		String userName = "";
		if (AppStore.account != null) {
			userName = AppStore.userName;
		}

		// Fields are read back by position: 0 is the user name, 1 the password and 2 the remember
		// checkbox, so this add order must stay.
		addTextField(Resources.userNameLabel, userName, 15, TextField.ANY);
		addTextField(Resources.passwordLabel, "", 12, TextField.PASSWORD);
		addCheckbox(Resources.rememberLabel, AppStore.rememberPassword);
		commandLabels = Resources.loginFormKeys;
		commandTypes = new int[commandLabels.length];
		commandTypes[0] = Command.OK;
		commandTypes[1] = Command.HELP;
		commandTypes[2] = Command.BACK;
		buildForm();
	}

	public final void onAccept() {
		String userName = getFieldText(0);
		String password = getFieldText(1);
		// The remember flag is saved before the empty-field check, so it sticks even when the
		// login goes no further.
		AppStore.rememberPassword = isChoiceSelected(2, 0);
		if (reportEmptyFields()) {
			return;
		}

		if (AppStore.account == null) {
			AppStore.account = new Waypoint(userName);
		}

		app.clearFormScreen();
		AppStore.userName = userName;
		AppStore.password = password;
		// The Waypoint may be reused under a new name, so the previous user's avatar state is
		// cleared.
		AppStore.account.name = userName;
		AppStore.account.hasAvatar = false;
		AppStore.account.icon = null;
		AppStore.account.avatarData = null;
		dropStoredSession();
		app.switchScreen((short) 1);
	}

	private void dropStoredSession() {
		// a new login drops the state left from the stored session
		if (AppStore.guestSession) {
			if (app.pollTask != null) {
				app.pollTask.stop(false);
				app.pollTask = null;
			}

			ChatListScreen.chatsLoaded = false;
			ChatListScreen.hasMoreChats = false;
			ChatListScreen.pageIndex = 0;
			ChatListScreen.pendingPages = 0;
			HomeScreen.savedPage = 0;
			HomeScreen.publicUsersLoaded = false;
			SettingsMenu.pageIndex = 0;
			SettingsMenu.loaded = false;
			AppStore.favouritesPageCount = 1;
			AppStore.friendsPageCount = 1;
			PollTask.initialized = false;
			AppStore.guestSession = false;
		}
	}

	public final void onCancel() {
		app.switchScreen((short) 103);
	}

	public final void onAlternate() {
		if (AppStore.account == null) {
			AppStore.account = new Waypoint(getFieldText(0));
		}

		AppStore.userName = getFieldText(0);
		AppStore.password = "";
		dropStoredSession();
		app.switchScreen((short) 214);
	}
}
