package unnamed;

public final class LoginScreen extends FormScreen
{
	public LoginScreen(MainCanvas app, String title) {
		super(app, title);
		screenId = 301;
		LoginScreen2.defaultIndex = 1;
		String userName = "";
		if (AppStore.account != null) {
			userName = AppStore.userId;
		}

		addTextField(Resources.userNameLabel, userName, 15, 0);
		addTextField(Resources.passwordLabel, "", 12, 65536);
		addCheckbox(Resources.rememberLabel, AppStore.hasUserName);
		commandLabels = Resources.settingsLabels;
		commandTypes = new int[commandLabels.length];
		commandTypes[0] = 4;
		commandTypes[1] = 5;
		commandTypes[2] = 2;
		buildForm();
	}

	public final void onAccept() {
		String userName = getText2(0);
		String password = getText2(1);
		AppStore.hasUserName = isSelected2(2, 0);
		if (reportEmptyFields()) {
			return;
		}

		if (AppStore.account == null) {
			AppStore.account = new Waypoint(userName);
		}

		app.clearFormScreen();
		AppStore.userId = userName;
		AppStore.password = password;
		AppStore.account.name = userName;
		AppStore.account.hasAvatar = false;
		AppStore.account.icon = null;
		AppStore.account.avatarData = null;
		dropStoredSession();
		app.switchScreen((short) 1);
	}

	private void dropStoredSession() {
		// a new login drops the state left from the stored session
		if (AppStore.loadedFromStore) {
			if (app.pollTask != null) {
				app.pollTask.stop(false);
				app.pollTask = null;
			}

			ChatListScreen.chatsLoaded = false;
			ChatListScreen.hasMoreChats = false;
			ChatListScreen.pageIndex = 0;
			ChatListScreen.pendingPages = 0;
			HomeScreen.savedPage = 0;
			HomeScreen.loadPending = false;
			SettingsMenu.pageIndex = 0;
			SettingsMenu.loaded = false;
			AppStore.colorIndex = 1;
			AppStore.rowHeight = 1;
			PollTask.initialized = false;
			AppStore.loadedFromStore = false;
		}
	}

	public final void onCancel() {
		app.switchScreen((short) 103);
	}

	public final void onAlternate() {
		if (AppStore.account == null) {
			AppStore.account = new Waypoint(getText2(0));
		}

		AppStore.userId = getText2(0);
		AppStore.password = "";
		dropStoredSession();
		app.switchScreen((short) 214);
	}
}
