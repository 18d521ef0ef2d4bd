/*
 * Saves a filter change in the background: it logs the change, stores map settings, flags the
 * owner and sets PollTask's reload flag.
 */
package unnamed;

final class FilterThread extends Thread {
	private final SettingsMenu owner;

	FilterThread(SettingsMenu owner) {
		this.owner = owner;
	}

	public final void run() {
		Analytics.logEvent("FilterChanged");
		ServerApi.saveMapSettings();
		SettingsMenu.setPendingNavigate(owner, true);
		// The feed list is saved only once until the owner's pending-apply flag is cleared again.
		if (!SettingsMenu.isPendingApply(owner)) {
			AppStore.saveFeedList(false);
			SettingsMenu.setPendingApply(owner, true);
		}
		PollTask.reloadLocations = true;
	}
}
