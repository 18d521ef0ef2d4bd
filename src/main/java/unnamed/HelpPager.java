package unnamed;

public final class HelpPager extends BuddyListForm {

    public HelpPager(MainCanvas canvas) {
        super(canvas, Resources.hintTitle, Resources.hintText);
        if (AppStore.rotating) {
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
        if (AppStore.rotating) {
            ++AppStore.fetchCount;
            if (AppStore.fetchCount == AppStore.colorCount) {
                app.finishWizard();
            } else {
                app.switchScreen(GameConstants.keyCodes[AppStore.fetchCount]);
            }
        }
    }
}
