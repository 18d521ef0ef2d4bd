package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Rows 0, 3 and 6 are headers; rows 1/2, 4/5 and 7/8 are yes/no radio pairs for the three
 * settings.
 */
public final class SoundSettingsScreen extends ListScreen {

    public SoundSettingsScreen(MainCanvas screen) {
        super(screen, (byte ) 0);
        this.title = Resources.advancedItemLabels[1];
        this.labels = Resources.settingsSelectBackKeys;
        this.selectedIndex = 1;
        this.items = Resources.mapDisplayLabels;
    }

    private void applySetting() {
        switch ( selectedIndex ) {
            case 1:
                AppStore.showImages = true;
                break;
            case 2:
                AppStore.showImages = false;
                // Turning images off reloads the active screen, while other changes only refresh
                // it.
                if ( controller.map != null ) {
                    controller.map.resetImages();
                }
                break;
            case 4:
                // The warning is shown only when switching sync on from off.
                if ( !AppStore.tileBuffer ) {
                    controller.showAlert( Resources.bufferWarningText, Resources.bufferWarningTitle );
                    AppStore.tileBuffer = true;
                    if ( controller.map != null )
                        controller.map.refreshView();
                }
                break;
            case 5:
                if ( AppStore.tileBuffer ) {
                    AppStore.tileBuffer = false;
                    if ( controller.map != null ) {
                        controller.map.refreshView();
                    }
                }
                break;
            case 7:
                AppStore.highQualityTiles = true;
                if ( controller.map != null )
                    controller.map.refreshView();
                break;
            case 8:
                AppStore.highQualityTiles = false;
                if ( controller.map != null )
                    controller.map.refreshView();
                break;

        }
        controller.refreshScreens();
    }

    public final void onLeftSoftKey() {
        applySetting();
    }

    public final void onHide() {
        Hashtable props = new Hashtable();
        // Index 0 of yesNoOptions means on and 1 means off in the logged values.
        props.put( "Enabled", StringTables.yesNoOptions[AppStore.showImages ? 0 : 1] );
        props.put( "Buffer", StringTables.yesNoOptions[AppStore.tileBuffer ? 0 : 1] );
        props.put( "HighQuality", StringTables.yesNoOptions[AppStore.highQualityTiles ? 0 : 1] );
        Analytics.logEvent( "SettMap", props );

        AppStore.saveSettings();
        controller.refreshScreens();
        // While the wizard runs, shows the next settings screen until wizardStep reaches wizardStepCount, then
        // returns home.
        if ( AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount ) {
            controller.switchScreen( GameConstants.wizardScreens[AppStore.wizardStep] );
        } else {
            controller.closeSubAndRefresh();
        }
    }

    public final void drawItem(Graphics g, int currentIndex, int index) {
        int y = firstRowY + Layout.rowHeight * (short) ( index - scrollOffset );
        boolean selected = false;

        super.drawItem( g, currentIndex, index );

        if ( index == 2 && !AppStore.showImages ) {
            selected = true;
        } else if ( index == 1 && AppStore.showImages ) {
            selected = true;
        } else if ( index == 5 && !AppStore.tileBuffer ) {
            selected = true;
        } else if ( index == 4 && AppStore.tileBuffer ) {
            selected = true;
        } else if ( index == 7 && AppStore.highQualityTiles ) {
            selected = true;
        } else if ( index == 8 && !AppStore.highQualityTiles ) {
            selected = true;
        }

        if ( index != 0 && index != 3 && index != 6 ) {
            // With images off, the rows below the first pair are drawn greyed.
            if ( index > 3 && !AppStore.showImages )
                g.drawImage( Images.radioButtonGreyed, Layout.checkX, y, 3 );
            else
                g.drawImage( Images.radioButton, Layout.checkX, y, 3 );
        }
        if ( selected == true ) {
            g.drawImage( Images.radioButtonChecked, Layout.checkX, y, 3 );
        }
    }

    final void onRightSoftKey() {
        applySetting();
    }

    final boolean moveDown() {
        if ( super.moveDown() ) {
            // Skips header rows; with images off it wraps back to row 1 so the lower rows cannot
            // be reached.
            if ( selectedIndex == 0 || selectedIndex == 3 || selectedIndex == 6 ) {
                if ( AppStore.showImages ) {
                    super.moveDown();
                } else {
                    selectedIndex = 1;
                    scrollOffset = 0;
                    scrollSub = 1;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    final boolean moveUp() {
        if ( super.moveUp() ) {
            // Skips header rows upward; with images off it stays on row 2, the last reachable row.
            if ( selectedIndex == 0 || selectedIndex == 3 || selectedIndex == 6 ) {
                if ( AppStore.showImages ) {
                    super.moveUp();
                } else {
                    selectedIndex = 2;
                }
            } else if ( selectedIndex == 1 ) {
                scrollOffset = 0;
            }
            return true;
        } else {
            return false;
        }
    }
}
