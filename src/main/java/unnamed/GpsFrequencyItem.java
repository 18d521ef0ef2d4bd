/*
 * Settings list for how often location is sampled, with two radio rows: continuous and interval.
 * AppStore.gpsIntervalIndex holds the choice, 0 for continuous and 1 to 5 for an interval level.
 * The left soft key picks a row, and the left and right keys change the level while the interval
 * row is on. paint draws a meter with level labels or a description, and onHide saves, reports and
 * moves on.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GpsFrequencyItem extends ListScreen
{
    public GpsFrequencyItem(MainCanvas mainCanvas)
    {
        super(mainCanvas, (byte)0);
        // Marks the checked radio row; it is kept as the opposite pair of gpsIntervalIndex == 0.
        enabledOptions = new boolean[2];
        labels = Resources.settingsSelectBackKeys;
        labels = Resources.selectionLabels;
        items = new String[2];
        items[0] = Resources.continuousLabel;
        enabledOptions[0] = AppStore.gpsIntervalIndex == 0;
        items[1] = Resources.intervalLabel;
        enabledOptions[1] = AppStore.gpsIntervalIndex != 0;
        new MarqueeText(mainCanvas);
    }

    public final void onLeftSoftKey()
    {
        if(selectedIndex == 0)
        {
            AppStore.gpsIntervalIndex = 0;
            enabledOptions[1] = false;
            enabledOptions[0] = true;
            return;
        }
        // Choosing the interval row from continuous starts at level 4; if interval is already on,
        // the current level is kept.
        if(AppStore.gpsIntervalIndex == 0)
        {
            enabledOptions[1] = true;
            enabledOptions[0] = false;
            AppStore.gpsIntervalIndex = 4;
        }
    }

    public final void onHide()
    {
        if(controller.locationTracker != null)
            controller.locationTracker.refreshInterval();
        

        Hashtable params = new Hashtable();
        params.put("Value", String.valueOf(AppStore.gpsIntervalIndex));
        Analytics.track("SettGpsFreq", params);
        AppStore.saveSettings();
        controller.refreshScreens();
        // In the wizard, wizardStep is advanced before the check, so the next wizard screen opens
        // unless the new step equals wizardStepCount; in that case the screen closes as it does
        // outside the wizard.
        if(AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount)
            controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        else
            controller.closeSubAndRefresh();
    }

    final void moveRight()
    {
        // Both moves keep the level within 1 to 5, the range paint uses to read the label arrays.
        if(enabledOptions[1] && AppStore.gpsIntervalIndex < 5)
            AppStore.gpsIntervalIndex++;
    }

    final void moveLeft()
    {
        if(enabledOptions[1] && AppStore.gpsIntervalIndex > 1)
            AppStore.gpsIntervalIndex--;
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        if(enabledOptions[1])
        {
            UiPainter.drawStrengthMeter(graphics, AppStore.gpsIntervalIndex, 5);
            if(Layout.screenHeight > Layout.screenWidth)
            {
                // Labels are read at level - 1, so level 1 reads entry 0 and level 5 reads entry
                // 4. Portrait ends the two lines at four fifths of the height; landscape divides
                // by 5.25, which puts them a little higher.
                UiPainter.drawText(graphics, Resources.gpsAccuracyLabels[AppStore.gpsIntervalIndex - 1], Layout.centerX, (int)((4 * Layout.screenHeight) / 5D - Fonts.listFont.getHeight()), Fonts.listFont, 0x333333, 1);
                UiPainter.drawText(graphics, Resources.gpsIntervalLabels[AppStore.gpsIntervalIndex - 1], Layout.centerX, (int)((4 * Layout.screenHeight) / 5D), Fonts.listFont, 0x333333, 1);
            } else
            {
                UiPainter.drawText(graphics, Resources.gpsAccuracyLabels[AppStore.gpsIntervalIndex - 1], Layout.centerX, (int)((4 * Layout.screenHeight) / 5.25D - Fonts.listFont.getHeight()), Fonts.listFont, 0x333333, 1);
                UiPainter.drawText(graphics, Resources.gpsIntervalLabels[AppStore.gpsIntervalIndex - 1], Layout.centerX, (int)((4 * Layout.screenHeight) / 5.25D), Fonts.listFont, 0x333333, 1);
            }
        } else
        {
            int left = x + width / 10;
            // The description is wrapped to the width minus both side margins. It is centered
            // vertically between 20 pixels below the last row and the bottom of the list, counting
            // lineHeight + 2 per line.
            int textTop = firstRowY + Layout.rowHeight * items.length + 20;
            Vector lines = AppUtil.wrapText(Resources.gpsDescription, Layout.screenWidth - (left << 1), Fonts.captionFont, false, false);
            UiPainter.drawTextLines(graphics, lines, left, textTop + ((y + height) - textTop) / 2 - (lines.size() * (Layout.lineHeight + 2)) / 2, Fonts.captionFont, 0x333333);
        }
    }

    public final void drawItem(Graphics graphics, int count, int index)
    {
        short radioX = (short)Layout.checkX;
        short rowY = (short)(firstRowY + Layout.rowHeight * (index - scrollOffset));
        // The selected row gets a fill of color 0 and white text; the other even rows get a grey
        // stripe.
        if(selectedIndex == index)
            UiPainter.fillRoundedRect(graphics, Layout.centerX, rowY, Layout.rightEdge - 1, Layout.rowHeight, 0, 0);
        else
        if((index & 1) == 0)
            UiPainter.fillRoundedRect(graphics, Layout.centerX, rowY, Layout.rightEdge - 1, Layout.rowHeight, 0, 0xcccccc);
        graphics.drawImage(Images.radioButton, radioX, rowY, Graphics.HCENTER | Graphics.VCENTER);
        if(enabledOptions[index])
            graphics.drawImage(Images.radioButtonChecked, radioX, rowY, Graphics.HCENTER | Graphics.VCENTER);
        if(selectedIndex == index)
        {
            UiPainter.drawText(graphics, items[index], textX, rowY, Fonts.captionFont, 0xffffff, textAnchor);
        } else
        {
            UiPainter.drawText(graphics, items[index], textX, rowY, Fonts.captionFont, 0x333333, textAnchor);
        }
    }

    private boolean enabledOptions[];
    
}
