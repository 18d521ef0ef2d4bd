/*
 * Shows the language names as a list with a radio button per row, applies a new choice as soon as
 * the left soft key is pressed, and on hide logs, saves and moves on. The static currentLanguage
 * is the language being shown. It is set from AppStore.languageIndex when the class loads and
 * again by each constructor. onLeftSoftKey updates it and reloads Resources, drawItem reads it to
 * check a radio button, and getCurrentLanguage returns it to other classes. onHide relies on the
 * languageChanged flag set earlier by onLeftSoftKey.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class LanguageScreen extends ListScreen {
    /**
     * Becomes true when any different language is applied and is never reset, so choosing a
     * language and then going back to the first one still counts as a change.
     */
    private boolean languageChanged;
    private static int currentLanguage;

    public LanguageScreen(MainCanvas controller) {
        super(controller, (byte) 0);
        this.languageChanged = false;
        this.title = Resources.languageHeader;
        this.items = Resources.languageNames;
        this.labels = Resources.settingsSelectBackKeys;
        currentLanguage = AppStore.languageIndex;
        // Selects the row whose language index matches the stored one; if none matches,
        // selectedIndex keeps its previous value.
        for (int i = 0; i < Resources.languageIndexes.length; ++i) {
            if (AppStore.languageIndex == Resources.languageIndexes[i]) {
                this.selectedIndex = i;
                break;
            }
        }
    }

    public final void onLeftSoftKey() {
        // Pressing again on the language already applied does nothing.
        if (Resources.languageIndexes[this.selectedIndex] != currentLanguage) {
            this.languageChanged = true;
            currentLanguage = Resources.languageIndexes[this.selectedIndex];
            // title and labels were taken from Resources before the load, so both are read again
            // to pick up the new strings.
            Resources.loadLanguage(currentLanguage);
            this.title = Resources.languageHeader;
            this.labels = Resources.settingsSelectBackKeys;
        }
    }

    public final void onHide() {
        if (this.languageChanged) {
            final Hashtable params = new Hashtable();
            // The chosen language; its row is its index, as languageIndexes runs 0, 1, 2, ...
            params.put("Choice", Resources.languageNames[currentLanguage]);
            Analytics.logEvent("LanguageChange", params);
        }

        // This runs on every hide, whether or not the language changed.
        this.controller.reloadScreens();

        // Saves the choice in the background only when the language changed and
        // AppStore.guestSession is false.
        if (this.languageChanged && !AppStore.guestSession) {
            new LanguageSaveThread(this).start();
        }

        // While the wizard runs, steps through the GameConstants.wizardScreens screens until
        // wizardStep reaches wizardStepCount, then closes settings.
        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
            // The increment runs only while wizardRunning is true, because && skips it otherwise.
            // For example, with wizardStepCount 3 and wizardStep 1, the step becomes 2 and
            // wizardScreens[2] opens.
            this.controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        } else {
            this.controller.closeSubAndRefresh();
        }
    }

    public final void drawItem(final Graphics graphics, final int count, final int index) {
        super.drawItem(graphics, count, index);

        // The radio button sits at three quarters of the screen width, in line with the row.
        final short iconX = (short) (3 * (Layout.screenWidth >> 2));
        // Rows are counted from scrollOffset, so row 5 with scrollOffset 3 lands two rowHeights
        // below firstRowY.
        final short iconY = (short) (this.firstRowY + Layout.rowHeight * (index - this.scrollOffset));
        graphics.drawImage(Images.radioButton, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
        // The checked image is drawn over the plain one for the language currently applied.
        if (LanguageScreen.currentLanguage == Resources.languageIndexes[index]) {
            graphics.drawImage(Images.radioButtonChecked, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Empty, so moveLeft and moveRight have no effect on this screen.
     */
    final void moveLeft() {
    }

    final void moveRight() {
    }

    static int getCurrentLanguage() {
        return LanguageScreen.currentLanguage;
    }

    static {
        LanguageScreen.currentLanguage = AppStore.languageIndex;
    }
}
