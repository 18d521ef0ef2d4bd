package unnamed;

public final class ConfirmScreen extends BuddyListForm {
	public ConfirmScreen(final MainCanvas mid) {
		super(mid, Resources.setupWizardLabel, Resources.setupWizardText);
		labels = Resources.yesNoLabels;
	}

	public final void onHide() {
		controller.closeAlert(); }

	public final void onLeftSoftKey() {
		controller.startWizard();
		controller.showAlertKind(Resources.confirmText, Resources.confirmTitle,
				GameConstants.wizardScreens[AppStore.wizardStep], false);
	}
}
