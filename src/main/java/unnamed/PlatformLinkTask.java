package unnamed;

/**
 * The message the login answer carries ("ms"), shown once after login. The select key opens a
 * link in it in the phone's browser, as in every dialog.
 */
public final class PlatformLinkTask extends BuddyListForm {

    /**
     * The dialog shows the notice title with the login message as its text.
     */
    public PlatformLinkTask(MainCanvas controller) {
        super(controller, Resources.noticeTitle, AppStore.loginMessage);
    }
}
