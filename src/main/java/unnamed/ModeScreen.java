package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two-entry sort mode picker. The saved mode lets onHide re-sort only when the mode actually
 * changed.
 */
public final class ModeScreen extends ListScreen {
    private int savedMode;

    public ModeScreen(MainCanvas canvas) {
        super(canvas, (byte) 0);
        this.title = Resources.modeTitle;
        this.labels = Resources.settingsSelectBackKeys;
        this.textAnchor = 4;
        this.items = Resources.sortOrderChoices;
        this.savedMode = AppStore.sortMode;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        int iconX = Layout.iconColumnX;
        // The row 0 icon moves with scrollOffset, but the row 1 icon uses a fixed offset.
        g.drawImage(Images.radioButton, iconX, this.firstRowY
                + Layout.lineHeight * -this.scrollOffset, 3);
        if (AppStore.sortMode == 0) {
            g.drawImage(Images.radioButtonChecked, iconX,
                    this.firstRowY + Layout.lineHeight * -this.scrollOffset, 3);
        }
        g.drawImage(Images.radioButton, iconX, this.firstRowY
                + Layout.lineHeight, 3);
        if (AppStore.sortMode == 1) {
            g.drawImage(Images.radioButtonChecked, iconX,
                    this.firstRowY + Layout.lineHeight, 3);
        }
    }

    @Override
    public final void onLeftSoftKey() {
        switch (this.selectedIndex) {
            case 0:
                AppStore.sortMode = 0;
                break;
            case 1:
                AppStore.sortMode = 1;
                break;
        }
        this.app.refreshScreens();
    }

    @Override
    public final void onHide() {
        // re-sort the lists only when the mode was changed
        if (AppStore.sortMode != this.savedMode) {
            switch (AppStore.sortMode) {
                case 0:
                    AppStore.sortByDistance(AppStore.favouriteList);
                    AppStore.sortByDistance(AppStore.visibleItems);
                    AppStore.sortByDistance(AppStore.publicLocations);
                    AppStore.sortByDistance(AppStore.publicUsers);
                    break;
                case 1:
                    AppStore.sortByName(AppStore.favouriteList);
                    AppStore.sortByName(AppStore.visibleItems);
                    AppStore.sortByName(AppStore.publicLocations);
                    AppStore.sortByName(AppStore.publicUsers);
                    break;
            }
            AppStore.saveSettings();
        }
        this.app.closeSubAndRefresh();
        // While the wizard runs, closing goes on to the next screen in wizardScreens; the main menu is shown
        // once wizardStep reaches wizardStepCount.
        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
            this.app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        } else {
            this.app.closeSubAndRefresh();
        }
    }
}
