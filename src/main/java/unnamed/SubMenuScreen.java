/*
 * Two radio rows choose between automatic polling and a fixed interval, and the left and right
 * keys step the fixed level. All of these write straight into AppStore.updateIntervalIndex. The
 * value is saved only when the screen hides, which also sets PollTask.pollNow before handing back
 * to the controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Settings screen for how often the application polls the server (AppStore.updateIntervalIndex):
 * automatically (0, an interval that grows while the user is idle) or at one of five fixed
 * intervals (1 to 5, 15 minutes down to seconds), which left and right choose.
 */
public final class SubMenuScreen extends ListScreen {

    public SubMenuScreen(MainCanvas controller) {
        super(controller, (byte) 0);
        title = Resources.advancedItemLabels[4];
        labels = Resources.settingsSelectBackKeys;
        items = new String[2];
        items[0] = Resources.continuousLabel;
        items[1] = Resources.intervalLabel;
        if (AppStore.updateIntervalIndex != 0) {
            selectedIndex = 1;
        }
    }

    public final void onLeftSoftKey() {
        if (selectedIndex == 0) {
            AppStore.updateIntervalIndex = 0;
        } else if (AppStore.updateIntervalIndex == 0) {
            AppStore.updateIntervalIndex = 4;
        }
    }

    public final void onHide() {
        AppStore.saveSettings();
        PollTask.pollNow = true;
        controller.closeSubAndRefresh();
    }

    final void moveRight() {
        if (AppStore.updateIntervalIndex != 0 && AppStore.updateIntervalIndex < 5) {
            AppStore.updateIntervalIndex++;
        }
    }

    final void moveLeft() {
        // Left stops at 1, so the keys never switch back to automatic; only selecting row 0 does.
        if (AppStore.updateIntervalIndex > 1) {
            AppStore.updateIntervalIndex--;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (AppStore.updateIntervalIndex != 0) {
            int level = AppStore.updateIntervalIndex;
            // The text line sits at four fifths of the height in portrait and at 4/5.25 of it in
            // landscape. A 240x320 portrait screen gives 256, and a 320x240 landscape one gives
            // 182.
            int lineY = (int) (4 * Layout.screenHeight / ((Layout.screenHeight > Layout.screenWidth) ? 5.0 : 5.25));
            UiPainter.drawStrengthMeter(g, level, 5);
            // Levels 1 to 5 index the label arrays from 0.
            UiPainter.drawText(g, Resources.levelLabels[level - 1], Layout.centerX, lineY - Fonts.listFont.getHeight(),
                    Fonts.listFont, 0x333333, Graphics.HCENTER);
            UiPainter.drawText(g, Resources.levelIntervals[level - 1], Layout.centerX, lineY,
                    Fonts.listFont, 0x333333, Graphics.HCENTER);
        }
    }

    public final void drawItem(Graphics g, int count, int index) {
        super.drawItem(g, count, index);
        int radioY = firstRowY + Layout.rowHeight * (index - scrollOffset);
        g.drawImage(Images.radioButton, Layout.checkX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        // Row 0 is checked in automatic mode (index 0), and row 1 is checked at any fixed level.
        if ((index == 0) == (AppStore.updateIntervalIndex == 0)) {
            g.drawImage(Images.radioButtonChecked, Layout.checkX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
