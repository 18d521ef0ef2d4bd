/*
 * Connection-problem screen that wakes threads waiting on the canvas's connection guard. The left
 * key sets the guard's pending flag to true before waking them, and hiding sets it to false and
 * also moves a running wizard on.
 */
package unnamed;

public final class ProgressScreen extends BuddyListForm {
    private final ConnectionGuard waitLock;

    public ProgressScreen(MainCanvas mainCanvas) {
        super(mainCanvas,Resources.connectionProblemText,Resources.connectRetryText);
        this.labels = Resources.progressLabels;
        this.waitLock = mainCanvas.connectionGuard;
    }

    public final void onLeftSoftKey() {
        try {
            // Waits the maximum delay before releasing the waiters; an interrupt only cuts the
            // wait short.
            Thread.sleep(GameConstants.maxDelay);
        }
        catch (InterruptedException e) {}
        this.waitLock.setPending(true);
        // notifyAll requires the monitor to be held, so it runs inside a synchronized block on the
        // same guard object.
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
        this.controller.hideLoading();
    }

    public final void onHide() {
        this.waitLock.setPending(false);
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
        this.controller.hideLoading();
        if (AppStore.wizardRunning) {
            // advance to the next command of the sequence, or finish it
            if (++AppStore.wizardStep == AppStore.wizardStepCount) {
                this.controller.finishWizard();
                return;
            }
            this.controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        }
    }
}
