/*
 * Tracks whether a connection attempt is pending and paces retries. waitForRetry lets one retry
 * through at once, then shows a login prompt or switches screens and blocks the calling thread
 * until this guard is notified.
 */
package unnamed;

public final class ConnectionGuard
{

    public ConnectionGuard(MainCanvas mainCanvas)
    {
        owner = mainCanvas;
        pending = false;
    }

    public final boolean isPending()
    {
        return pending;
    }

    public final void setPending(boolean value)
    {
        pending = value;
    }

    public final void reset()
    {
        pending = false;
        retryCount = 0;
    }

    public final void waitForRetry()
    {
        // With maxRetries at 1, the first call after a reset sets pending and returns at once; the
        // second call blocks.
        if(retryCount < maxRetries)
        {
            pending = true;
            retryCount++;
            return;
        }
        if(AppStore.sessionId == null && owner.loginRequired)
            owner.showOptions(Resources.loginRequiredTitle, Resources.errorTitle, (short)301, (short)10, Resources.okCancelKeys);
        else
            owner.switchScreen((short)213);
        // Retries are used up: block until this guard is notified
		synchronized(this)
        {
			try {
	            owner.alertScreen.repaintEnabled = true;
	            owner.alertScreen.repaint();
				wait();
	            // The count is cleared only after a notify; an interrupt leaves it unchanged, so
	            // the next call blocks again.
	            retryCount = 0;
			} catch (InterruptedException e) {
			}
        }
    }
    
    private MainCanvas owner;
    /**
     * Static, so every guard shares the count, while pending belongs to each instance.
     */
    private static int retryCount = 0;
    private static int maxRetries = 1;
    private boolean pending;

}
