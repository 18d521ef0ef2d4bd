package unnamed;

/**
 * Leaving the application, after OK on the exit dialog: stops the polling, saves the settings and
 * exits, as screen code 10 does.
 */
public final class SocialCommandScreen extends LoadingScreen {

    public SocialCommandScreen(MainCanvas controller) {
        super(controller);
        title = Resources.exitTitle;
        messages = new String[1];
        messages[0] = Resources.savingText;
        workerEnabled = true;
    }

    public final void run() {
        // Polling stops before the settings are saved, and exit comes last.
        if (controller.pollTask != null) {
            controller.pollTask.stop(false);
            controller.pollTask = null;
        }
        AppStore.saveSettings();
        controller.nulaz.exit();
    }
}
