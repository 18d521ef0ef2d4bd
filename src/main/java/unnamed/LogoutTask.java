package unnamed;

public final class LogoutTask extends LoadingScreen {
    private boolean logoutSent = false;

    public LogoutTask(final MainCanvas midlet) {
        super(midlet);
        workerEnabled = true;
        title = Resources.logoutTitle;
        messages = new String[1];
        messages[0] = Resources.loggingOutMessage;
        labels = null;
        logo = null;
        frames = null;
        midlet.setStatus("", false, false);
    }

    public final void run() {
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
        messages[0] = Resources.loggingOutMessage;
        AppStore.rememberPassword = false;
        AppStore.saveUser();
        AppStore.saveSettings();
        messages[0] = Resources.loggingOutLabel;
        new DelayedLogoutThread(this).launch(app);
        AppStore.guestSession = false;
        try {
            Analytics.logEvent("LogoutFromSett");
            HttpClient.postText("https://www.service.example/v05/logout", "PHPSESSID=" + AppStore.sessionId, false);
        } catch (Exception e) {
        }
        if (!logoutSent) {
            logoutSent = true;
            app.switchScreen((short) 103);
        }
    }

    // static access to the logout flag
    static boolean isLogoutSent(final LogoutTask task) {
        return task.logoutSent;
    }

    static boolean setLogoutSent(final LogoutTask task, final boolean value) {
        task.logoutSent = true;
        return true;
    }
}
