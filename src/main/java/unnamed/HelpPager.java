package unnamed;

public final class HelpPager extends BuddyListForm {

    public HelpPager(MainCanvas canvas) {
        super(canvas, Resources.hintTitle, Resources.hintText);
        if (AppStore.rotating) {
            softKeyLabels = Resources.tutorialLabels;
        } else {
            softKeyLabels = Resources.openCloseKeys;
        }
    }

    public final void onLeftSoftKey() {
        OptionList.handleAction(app, (short)39);
        app.hideDialog();
    }

    public final void onHide() {
        app.hideDialog();
        if (AppStore.rotating) {
            ++AppStore.fetchCount;
            if (AppStore.fetchCount == AppStore.colorCount) {
                app.finishTutorial();
            } else {
                app.showPage(GameConstants.keyCodes[AppStore.fetchCount]);
            }
        }
    }
}
