package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Setting screen for the data volume.
 */
public final class VolumeScreen extends TextPanel {

    private short level;

    private int[] volumeSteps = {
        0, 5, 10, 25, 50
    };

    public VolumeScreen(MainCanvas instance) {
        super(instance);

        level = -1;
        for (int i = 0, j = volumeSteps.length; i < j; i++) {
            if (volumeSteps[i] == AppStore.itemsPerRequest) {
                level = (short) (i + 1);
            }
        }

        // unknown stored value: select the first step
        if (level == -1) {
            level = 1;
        }

        labels = Resources.volumeLabels;

        text = Resources.volumeHelpText;
    }

    public final void onLeftSoftKey() {
    }

    public final void onHide() {
        try {
            AppStore.itemsPerRequest = (short) volumeSteps[level - 1];

            {
                Hashtable parameters;
                parameters = new Hashtable();
                parameters.put("Value", String.valueOf(AppStore.itemsPerRequest));
                Analytics.logEvent("SettDataVolume", parameters);
            }

            PollTask.reloadLocations = true;
            PollTask.reloadUsers = true;
            
            AppStore.saveSettings();
            app.closeSubAndRefresh();
        } catch (Exception ex) {
        }
    }

    final boolean moveUp() {
        // comply with maximum value
        if (level < volumeSteps.length) {
            level++;
        }
        return true;
    }

    final void moveRight() {
        // comply with maximum value
        if (level < volumeSteps.length) {
            level++;
        }
    }

    final boolean moveDown() {
        // comply with minimum value
        if (level > 1) {
            level--;
        }
        return true;
    }

    final void moveLeft() {
        // comply with minimum value
        if (level > 1) {
            level--;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);

        // draw values
        UiPainter.drawStrengthMeter(g, level, volumeSteps.length);

        int lineStartY = (int) (4 * Layout.screenHeight / ((Layout.screenHeight > Layout.screenWidth) 
            ? 5.0 : 5.25));

        // draw volume label
        UiPainter.drawText(g, Resources.volumeLabel, Layout.centerX,
            lineStartY - Fonts.listFont.getHeight(),
            Fonts.listFont, 3355443, Graphics.HCENTER);

        // draw volume value label
        UiPainter.drawText(g, String.valueOf(volumeSteps[level - 1]), Layout.centerX,
            lineStartY, Fonts.listFont, 3355443, Graphics.HCENTER);
    }
}
