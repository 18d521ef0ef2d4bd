package unnamed;

/**
 * Saves filter changes off the UI thread and marks the owner to navigate, apply and update
 * afterwards.
 */
final class FilterThread extends Thread {
	private final Settings owner;

	FilterThread(Settings owner) {
		this.owner = owner;
	}

	public final void run() {
		Analytics.logEvent("FilterChanged");
		ServerApi.saveMapSettings();
		Settings.setPendingNavigate(owner, true);
		// The feed list is saved only once per pending apply; the flag blocks repeat saves until
		// it is cleared.
		if (!Settings.isPendingApply(owner)) {
			AppStore.saveFeedList(false);
			Settings.setPendingApply(owner, true);
		}
		PollTask.pendingUpdate = true;
	}
}
