package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Single-choice list; the selected row index is stored directly as AppStore.startScreen and saved
 * when the screen closes.
 */
public final class SettingScreen extends ListScreen {
    public SettingScreen(MainCanvas app) {
        super(app, (byte) 0);
        this.title = Resources.openingScreenTitle;
        this.items = Resources.openingScreenChoices;
        this.labels = Resources.settingsSelectBackKeys;
    }

    @Override
    public final void onLeftSoftKey() {
        AppStore.startScreen = selectedIndex;
    }

    @Override
    public final void onHide() {
        Hashtable params;
        (params = new Hashtable()).put("Value", String.valueOf(AppStore.startScreen));
        Analytics.track("SettOpenScreen", params);
        AppStore.saveSettings();
        this.app.closeSubAndRefresh();
        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
            this.app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        } else {
            this.app.closeSubAndRefresh();
        }
    }

    @Override
    public final void drawItem(Graphics g, int column, int row) {
        super.drawItem(g, column, row);
        // The radio icon sits at three quarters of the screen width; the checked icon marks the
        // row equal to startScreen.
        short iconX = (short) (3 * (Layout.screenWidth >> 2));
        short iconY = (short) (this.firstRowY + Layout.rowHeight
                * (row - this.scrollOffset));
        g.drawImage(Images.radioButton, iconX, iconY, 3);
        if (AppStore.startScreen == row) {
            g.drawImage(Images.radioButtonChecked, iconX, iconY, 3);
        }
    }

    @Override
    final void moveLeft() {
    }

    @Override
    final void moveRight() {
    }
}
