package unnamed;

/**
 * The phone book step of the settings and of the setup wizard, created only where the phone has
 * the PIM API. It imports nothing: both keys close the dialog and go on with the wizard.
 */
public final class ImportContactsScreen extends BuddyListForm {

    public ImportContactsScreen(MainCanvas controller) {
        super(controller, Resources.profileHelpText, Resources.meItemLabels[6]);
        labels = Resources.yesNoKeys;
    }

    public final void onLeftSoftKey() {
        onHide();
    }

    public final void onHide() {
        controller.closeAlert();
        // in the setup wizard, go on to the next step or leave it after the last one
        if (AppStore.wizardRunning) {
            // The step is counted up before the check, so after the last step wizardStep equals
            // wizardStepCount and the wizard ends before wizardScreens is indexed past its end.
            if (++AppStore.wizardStep == AppStore.wizardStepCount) {
                controller.finishWizard();
                return;
            }
            controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        }
    }
}
