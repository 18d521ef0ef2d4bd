/*
 * A three-row vibration settings list: row 0 is a label, and rows 1 and 2 are On and Off choices
 * that set AppStore.vibrationEnabled when either soft key is pressed. moveUp and moveDown keep the
 * selection off row 0, wrapping between rows 1 and the last. They keep scrollOffset (first visible
 * row) and scrollSub (selected row's place inside the view) in step. drawItem paints each row
 * itself, with an even-row band, the selection highlight and radio buttons. onHide logs, saves and
 * then advances the setup wizard or closes, as the other settings screens do.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class VibrationSettingsScreen extends ListScreen {

    public VibrationSettingsScreen(MainCanvas canvas) {
        super(canvas, (byte ) 0);
        this.title = Resources.vibrationTitle;
        this.labels = Resources.settingsSelectBackKeys;
        // Starts on row 1 with scrollSub 1, the same state moveDown wraps back to.
        this.selectedIndex = 1;
        this.scrollOffset = 0;
        this.scrollSub = 1;

        items = new String[3];
        items[0] = Resources.vibrationLabel;
        items[1] = Resources.onOffChoices[0];
        items[2] = Resources.onOffChoices[1];

        this.textAnchor = Graphics.LEFT;
    }

    private void applySetting() {
        // Row 0 sets nothing but still refreshes screens.
        switch ( selectedIndex ) {
            case 1:
                AppStore.vibrationEnabled = true;
                break;
            case 2:
                AppStore.vibrationEnabled = false;
                break;
        }
        controller.refreshScreens();
    }

    public final void onLeftSoftKey() {
        applySetting();
    }

    public final void onHide() {

        Hashtable props = new Hashtable();
        // true maps to yesNoOptions[0] and false to yesNoOptions[1].
        props.put( "Enabled", StringTables.yesNoOptions[AppStore.vibrationEnabled ? 0 : 1] );
        Analytics.logEvent( "SettVibration", props );

        AppStore.saveSettings();
        controller.refreshScreens();
        // The pre-increment marks this step done; once it equals wizardStepCount the sub screen
        // closes instead of switching.
        if ( AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount ) {
            controller.switchScreen( GameConstants.wizardScreens[AppStore.wizardStep] );
        } else {
            controller.closeSubAndRefresh();
        }
    }

    /**
     * Only delegates to ListScreen.drawItems.
     */
    final void drawItems(Graphics g) {
        super.drawItems( g );
    }

    public final void drawItem(Graphics g, int count, int index) {
        int x = (short) Layout.checkX;
        // Row centre y; e.g. scrollOffset 0 puts row 2 at firstRowY + 2 * rowSpacing.
        int y = (short) ( firstRowY + Layout.rowSpacing * ( index - scrollOffset ) );

        // Even rows get a grey band while highlighting is on; the band narrows to leave room for
        // the scrollbar when itemCount exceeds visibleRows.
        if ( ( index & 1 ) == 0 && highlightEnabled ) {
            g.setColor( 0xcccccc );
            g.fillRoundRect( this.x, y - ( Layout.rowSpacing >> 1 ), itemCount > visibleRows ? Layout.listRowWidth - Layout.scrollbarWidth - 2 : Layout.listRowWidth - 1, Layout.rowSpacing, 0, 0 );
        }

        switch ( index ) {
            case 0:
                // The selected row, when highlighting is on and the screen is active, is drawn on
                // black with white text; the label row's text starts at checkX, not textX.
                if ( index == selectedIndex && highlightEnabled && active == true ) {
                    g.setColor( 0 );
                    g.fillRoundRect( this.x, y - ( Layout.rowSpacing >> 1 ), itemCount > visibleRows ? Layout.listRowWidth - Layout.scrollbarWidth - 2 : Layout.listRowWidth - 1, Layout.rowSpacing, 0, 0 );
                    UiPainter.drawText( g, Resources.vibrationLabel, x, y, Fonts.captionFont, 0xffffff, textAnchor );
                } else {
                    UiPainter.drawText( g, Resources.vibrationLabel, x, y, Fonts.captionFont, 0x333333, textAnchor );
                }
                break;
            case 1:
                if ( index == selectedIndex && highlightEnabled && active == true ) {
                    g.setColor( 0 );
                    g.fillRoundRect( this.x, y - ( Layout.rowSpacing >> 1 ), itemCount > visibleRows ? Layout.listRowWidth - Layout.scrollbarWidth - 2 : Layout.listRowWidth - 1, Layout.rowSpacing, 0, 0 );
                    UiPainter.drawText( g, Resources.onOffChoices[0], textX, y, Fonts.captionFont, 0xffffff, textAnchor );
                } else {
                    UiPainter.drawText( g, Resources.onOffChoices[0], textX, y, Fonts.captionFont, 0x333333, textAnchor );
                }
                // The empty button is drawn first, then the checked image over it when this row
                // matches the stored value.
                g.drawImage( Images.radioButton, x, y, Graphics.HCENTER | Graphics.VCENTER);
                if ( AppStore.vibrationEnabled )
                    g.drawImage( Images.radioButtonChecked, x, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                if ( index == selectedIndex && highlightEnabled == true && active == true ) {
                    g.setColor( 0 );
                    g.fillRoundRect( this.x, y - ( Layout.rowSpacing >> 1 ), itemCount > visibleRows ? Layout.listRowWidth - Layout.scrollbarWidth - 2 : Layout.listRowWidth - 1, Layout.rowSpacing, 0, 0 );
                    UiPainter.drawText( g, Resources.onOffChoices[1], textX, y, Fonts.captionFont, 0xffffff, textAnchor );
                } else {
                    UiPainter.drawText( g, Resources.onOffChoices[1], textX, y, Fonts.captionFont, 0x333333, textAnchor );
                }
                g.drawImage( Images.radioButton, x, y, Graphics.HCENTER | Graphics.VCENTER);
                if ( !AppStore.vibrationEnabled )
                    g.drawImage( Images.radioButtonChecked, x, y, Graphics.HCENTER | Graphics.VCENTER);
                break;
            default:
                break;
        }
    }

    final void onRightSoftKey() {
        applySetting();
    }

    final boolean moveDown() {
        if ( items == null ) {
            return false;
        } else {
            // The selection moves down until the last row and then wraps to row 1, not 0, so the
            // label row is never selected. scrollSub grows while the row stays in view, and
            // scrollOffset grows when the row would pass the bottom.
            if ( selectedIndex < items.length - 1 ) {
                selectedIndex++;
                if ( selectedIndex == scrollOffset + visibleRows ) {
                    scrollOffset++;
                } else {
                    scrollSub++;
                }
            } else {
                selectedIndex = 1;
                scrollOffset = 0;
                scrollSub = 1;
            }
            return true;
        }
    }

    final boolean moveUp() {
        if ( items == null ) {
            return false;
        } else {
            // Stops at row 1 and wraps to the last row with the last page shown; e.g. 3 items and
            // 2 visibleRows give scrollOffset 1 and scrollSub 1.
            if ( selectedIndex > 1 ) {
                selectedIndex--;
                // scrollSub 0 means the selection sits at the top of the view, so the view scrolls
                // up instead.
                if ( scrollSub == 0 ) {
                    scrollOffset--;
                } else {
                    scrollSub--;
                }
            } else {
                selectedIndex = items.length - 1;
                if ( items.length - visibleRows > 0 )
                    scrollOffset = items.length - visibleRows;
                else
                    scrollOffset = 0;
                if ( items.length <= visibleRows )
                    scrollSub = items.length - 1;
                else
                    scrollSub = visibleRows - 1;
            }
            return true;
        }
    }
}
