/*
 * Shows the hint text; during the setup wizard, hiding it advances to the next wizard screen or
 * finishes the wizard.
 */
package unnamed;

public final class HelpPager extends BuddyListForm {

    public HelpPager(MainCanvas canvas) {
        super(canvas, Resources.hintTitle, Resources.hintText);
        if (AppStore.wizardRunning) {
            labels = Resources.tutorialLabels;
        } else {
            labels = Resources.openCloseKeys;
        }
    }

    public final void onLeftSoftKey() {
        OptionList.handleAction(app, (short)39);
        app.closeAlert();
    }

    public final void onHide() {
        app.closeAlert();
        if (AppStore.wizardRunning) {
            ++AppStore.wizardStep;
            // With wizardStepCount 3, hiding at step 2 makes the step 3 and ends the wizard.
            if (AppStore.wizardStep == AppStore.wizardStepCount) {
                app.finishWizard();
            } else {
                app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
            }
        }
    }
}
