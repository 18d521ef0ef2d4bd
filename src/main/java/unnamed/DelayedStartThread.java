package unnamed;

final class DelayedStartThread extends Thread {

	private MainCanvas app;
	private final LogoutTask parent;
	
	DelayedStartThread(LogoutTask parent) {
		this.parent = parent;
	}
	
	/**
	 * Starts the thread, which logs out through the given app.
	 * @param app
	 */
	public final void launch(MainCanvas app) {
		// app is assigned before the thread starts, so run sees it.
		this.app = app;
		super.start();
	}
	
	public final void run() {
		try {
			Thread.sleep(5000L);
			this.parent.messages[0] = Resources.loggingOut;
			// The flag on parent keeps the logout from being sent twice, whether from this thread
			// or elsewhere.
			if (!LogoutTask.isFinished(this.parent)) {
				LogoutTask.setFinished(this.parent, true);
				this.app.resetSession();
				// An interrupt during the sleep cancels the logout.
				this.app.switchScreen((short)103);
			}
		} catch (InterruptedException ex) {
		}
	}
}
