package unnamed;

/**
 * Shown when the server answers that the session is no longer valid (r = -1): OK stops the
 * polling, drops the session and goes back to the login form.
 */
public final class ResetScreen extends BuddyListForm {

    public ResetScreen(MainCanvas controller) {
        super(controller, Resources.loginRequiredTitle, Resources.errorLogin);
    }

    public final void onLeftSoftKey() {
        // The poll task is stopped and dropped before the session is reset, so no poll runs with
        // the dropped session.
        if (controller.pollTask != null) {
            controller.pollTask.stop(false);
            controller.pollTask = null;
        }
        // the next login builds a new poll task, which logs in again
        PollTask.initialized = false;
        controller.resetSession();
        controller.closeAlert();
        // 301 is the login form this screen returns to.
        controller.switchScreen((short) 301);
    }
}
