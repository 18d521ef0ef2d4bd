package unnamed;

public final class ConfirmScreen extends BuddyListForm {
	public ConfirmScreen(final AppMidlet mid) {
		super(mid, Strings.settingsLabel, Strings.settingsHint);
		labels = Strings.yesNoLabels;
	}

	public final void onHide() {
		controller.refreshCurrent(); }

	public final void onLeftSoftKey() {
		controller.populateFromSettings();
		controller.showConfirm(Strings.confirmText, Strings.confirmTitle,
				Constants.keyCodes[AppState.fetchCount], false);
	}
}
