package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Settings screen for choosing automatic or manual map zoom.
 */
public final class ZoomSettings extends ListScreen {
    
    /**
     * Current zoom mode.
     */
    private int zoomMode = MODE_AUTO;
    
    /*
     * Is in automatic zooming mode?
     */
    static private short MODE_AUTO = 0;
    
    /*
     * Mode is in manual zooming?
     */
    static private short MODE_MANUAL = 1;    
    
    /**
     * Manual zoom level.
     */
    private int zoomLevel = 12;
    
    /**
     * The width each step of the zoom in pixels.
     */
    private int zoomStep;
    
    /**
     * The width of the zoom slider in pixels.
     */    
    private int sliderWidth;
    
    /**
     * The x-coordinate where the slider starts drawing at.
     */
    private int sliderX;
    
    /**
     * Constructor.  Loads the stored zoom setting.
     * @param canvas Canvas that displays this item
     */
    public ZoomSettings(MainCanvas canvas) {
        super(canvas, (byte) 0);
        this.text   = Resources.zoomText;
        this.labels = Resources.settingsSelectBackKeys; 

        this.items = Resources.zoomSettingsItems;
        if (!AppStore.autoZoom) {
            zoomMode  = MODE_MANUAL;
            zoomLevel = AppStore.savedZoomLevel;
        }
        // The slider has 16 steps across the width minus 40 pixels. For example, width 200 gives a
        // step of 10, a slider width of 160 and sliderX of centerX - 80.
        zoomStep = (this.width - 40) / 16;
        sliderWidth = zoomStep << 4;
        sliderX = (Layout.centerX - (sliderWidth >> 1));
    }

    /**
     * Draws one row: the two zoom modes with radio buttons, or the slider.
     */
    public final void drawItem(Graphics g, int count, int index) {
        int drawY = this.firstRowY + Layout.rowHeight * index;
        int drawX = this.textX;
        String drawMe = items[index];

        // Stripe even label rows, except the slider row at 2.
        if ((index % 2 == 0) && this.highlightEnabled && index != 2) {
            UiPainter.fillRoundedRect(g, Layout.centerX,
                                              drawY, Layout.rightEdge - 1,
                                              Layout.rowHeight, 0, 0xCCCCCC);
        }

        // Separator line above the slider label
        if (index == 2) {
            g.setColor(0x000000);
            g.drawLine(x + (1 << 2) + 1, drawY,
                       x + width - (1 << 2) - 1, drawY);
            // The slider label is drawn one row lower so the separator line sits above it.
            drawY += Layout.rowHeight;
            drawX = Layout.iconColumnX;
        }

        int col = 0x333333;

        if ((index == selectedIndex) && this.highlightEnabled && this.active &&
            (index != 2)) {
            col = 0xFFFFFF;
            UiPainter.fillRoundedRect(g,  Layout.centerX, drawY, Layout.rightEdge - 1,
                                       Layout.rowHeight, 0, 0x000000);
        } else if ((this.zoomMode == MODE_AUTO) && (index == 2)) {
            col = 0x999999;
        }

        if (index == 2) {
            drawMe += this.zoomLevel;
            drawSlider(g, col, index == selectedIndex);
        }

        UiPainter.drawText(g, drawMe, drawX, drawY, Fonts.captionFont, col, this.textAnchor);

        if (index < 2) {
            g.drawImage(Images.radioButton,
                        Layout.iconColumnX, drawY,
                        Graphics.VCENTER | Graphics.HCENTER);

            if (index == this.zoomMode) {
                g.drawImage(Images.radioButtonChecked,
                            Layout.iconColumnX, drawY,
                            Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws a slider item, as well as the slider bar.
     * @param g Graphics to draw on
     * @param col Color to draw the slider if not selected
     * @param selected If this item is selected
     */
    private void drawSlider(Graphics g, int col, boolean selected) {
        int lineY = this.firstRowY + (this.items.length+1) * Layout.rowHeight;
        int x = this.sliderX - 10;
        int y = lineY - (Layout.rowHeight >> 1);
        int w = this.sliderWidth + 20;
        int h = Layout.rowHeight;

        if (selected) {
          g.setColor(0x00EEEEEE);
          g.fillRect(x, y, w, h);
        }

        g.setColor(0x00000000);
        g.drawRect(x, y, w, h);

        g.setColor(0x00999999);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);

        g.setColor(col);
        g.drawLine(this.sliderX, lineY, this.sliderX + this.sliderWidth,
                   lineY);

        // Draw tick marks
        for (int i = 0; i <= 16; i++) {
          int tickX = this.sliderX + i * this.zoomStep;

          g.drawLine(tickX, lineY - 3, tickX, lineY + 3);
        }

        // Draw slider position
        int pos = this.sliderX + this.zoomStep * (this.zoomLevel - 1);
        g.fillRect(pos - 2, lineY - 7, 5, 15);
        g.fillTriangle(pos, lineY + 20,
                       pos - 10, lineY + 40,
                       pos + 10, lineY + 40);
    }

    /**
     * Listener for joystick up press.
     * @return True if the lists is selectable and was wrapped back to the end,
     * false otherwise
     */
    final boolean moveUp() {
        if (this.items == null) {return false;}
        int rowCount = this.items.length;

        // The slider row is only reachable in manual mode
        if (this.zoomMode == MODE_AUTO) {
          // In automatic mode the last row (the slider) is left out of navigation.
          rowCount --;
        }
        
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
        } else {
            this.selectedIndex = rowCount - 1;
        }

        if (this.selectedIndex == 2) {
          // The slider row uses a different soft-key label set.
          this.labels = Resources.resetBackKeys;
        } else {
          this.labels = Resources.settingsSelectBackKeys;
        }
        
        return true;
    }

    /**
     * Listener for joystick down press.
     * @return True if the lists is selectable and was wrapped back to the
     * beginning, false otherwise
     */
    final boolean moveDown() {
        if (this.items == null) {return false;}
        int rowCount = this.items.length;

        // The slider row is only reachable in manual mode
        if (this.zoomMode == MODE_AUTO) {
          rowCount --;
        }

        if (selectedIndex < rowCount - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }

        if (this.selectedIndex == 2) {
          this.labels = Resources.resetBackKeys;
        } else {
          this.labels = Resources.settingsSelectBackKeys;
        }
        
        return true;        
    }
     
    /**
     * Listener for joystick left press.
     * Decreases the manual zoom level.
     */
    final void moveLeft() {
      // Manual zoom is kept in the range 1 to 17.
      if ((this.items == null) || (this.zoomMode !=  MODE_MANUAL) || (this.zoomLevel <= 1)) {return;}
      
      this.zoomLevel--;
    }
    
    /**
     * Listener for joystick right press.
     * Increases the manual zoom level.
     */
    final void moveRight() {
      if ((this.items == null) || (this.zoomMode !=  MODE_MANUAL) || (this.zoomLevel >= 17)) {return;}
      this.zoomLevel++;
    }
    
    /**
     * Selects the highlighted zoom mode, or resets the slider
     * to the default level.
     */
    @Override
    public final void onLeftSoftKey() {

      if (this.selectedIndex < 2) {
        // Rows 0 and 1 map directly to MODE_AUTO and MODE_MANUAL.
        this.zoomMode = this.selectedIndex;
        return;
      }
      
      // Index 2 is the slider
      if (this.selectedIndex == 2) {
        // Resets the slider to the default of 12.
        this.zoomLevel = 12;
      }
    }

    @Override
    public final void onRightSoftKey() {
      // On the slider row the right key does nothing, so only the left key resets the level.
      if (this.selectedIndex != 2) {
        this.onLeftSoftKey();
      }
    }

    
    /**
     * Saves the chosen zoom setting and moves on to the next screen.
     */
    @Override
    public final void onHide() {
      Hashtable args = new Hashtable();
      // Automatic mode is reported as value 0.
      args.put("Value", String.valueOf((this.zoomMode == MODE_AUTO) ? 0 : this.zoomLevel));

      Analytics.track("SettZoom", args);
      
      if (this.zoomMode == MODE_AUTO) {
        AppStore.autoZoom = true;        
      } else {
        AppStore.autoZoom = false;        
        AppStore.savedZoomLevel = this.zoomLevel;
        MapRenderer.selectLevel(this.zoomLevel);        
      }
      AppStore.saveSettings();
      this.controller.closeSubAndRefresh();
      
      // While the wizard runs, wizardStep advances and the key for the next screen is sent until
      // wizardStep reaches wizardStepCount.
      if ((AppStore.wizardRunning) && (++AppStore.wizardStep != AppStore.wizardStepCount)) {
        this.controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
      } else {
        this.controller.closeSubAndRefresh();
      }
    }
}
