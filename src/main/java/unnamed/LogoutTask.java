/*
 * Loading-screen worker that logs the user out. It stops the poll task and resets the static
 * paging and loaded flags of the chat, home and settings screens. It saves the user and settings,
 * posts the logout request and opens screen 103. A DelayedStartThread launched before the request
 * shares the finished flag through the static accessors.
 */
package unnamed;

public final class LogoutTask extends LoadingScreen {
    private boolean finished = false;

    public LogoutTask(final MainCanvas controller) {
        super(controller);
        workerEnabled = true;
        title = Resources.logoutTitle;
        messages = new String[1];
        messages[0] = Resources.loggingOutMessage;
        labels = null;
        logo = null;
        frames = null;
        controller.setStatus("", false, false);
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
        // rememberPassword is cleared before saveUser, so the saved user record holds it as off.
        AppStore.rememberPassword = false;
        AppStore.saveUser();
        AppStore.saveSettings();
        messages[0] = Resources.loggingOutLabel;
        // Launched before the network request, so a slow or hanging logout call does not hold up
        // the fallback.
        new DelayedStartThread(this).launch(app);
        AppStore.guestSession = false;
        try {
            Analytics.logEvent("LogoutFromSett");
            // Errors from the logout request are ignored; the screen switch below happens either
            // way.
            HttpClient.postText("https://www.service.example/v05/logout", "PHPSESSID=" + AppStore.sessionId, false);
        } catch (Exception e) {
        }
        // Skipped when the fallback thread has already opened the screen.
        if (!finished) {
            finished = true;
            app.switchScreen((short) 103);
        }
    }

    // static access to the finished flag, set by whichever of run() and the 5 s fallback opens
    // the login choice first
    static boolean isFinished(final LogoutTask task) {
        return task.finished;
    }

    static boolean setFinished(final LogoutTask task, final boolean value) {
        task.finished = true;
        return true;
    }
}
