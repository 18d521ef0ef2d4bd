/*
 * Two-tab screen on TabBar. Tab 0 is a list of radio settings for GPS positioning and, when cell
 * info exists, cell positioning; tab 1 shows read-only position, speed and altitude text. initRows
 * rebuilds the parallel row arrays for the selected tab at construction and on every tab switch,
 * then calls onShow, which copies the current AppStore flags into the check marks. The soft keys
 * and FIRE apply the selected row, and onHide logs, saves and then either advances the setup
 * wizard or closes the screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class StatusScreen extends TabBar {
	/**
	 * Marquee used for the selected text row; it is reset on every move so that a newly selected
	 * row starts scrolling from its beginning.
	 */
	private MarqueeText scroller = new MarqueeText(controller);
	/**
	 * Parallel to items and always the same length, since allocateArrays replaces all of them
	 * together; values 0 to 4 choose how drawItem draws a row.
	 */
	private int[] rowTypes;
	private boolean[] rowEnabled;
	private boolean[] rowChecked;
	/**
	 * Rows of the current tab: 3 or 6 on tab 0 and 5 on tab 1; it also bounds the skip loops in
	 * moveUp and moveDown.
	 */
	private int tabRowCount;

	public StatusScreen(MainCanvas canvas) {
		super(canvas);
		super.title = Resources.statusTitle;
		labels = Resources.settingsSelectBackKeys;
		super.tabLabels = Resources.gpsTabLabels;
		scrollOffset = 0;
		scrollSub = 0;
		textAnchor = Graphics.LEFT;
		// Builds the rows for whichever tab TabBar starts on, and replaces the labels set above.
		initRows();
	}

	public final void onLeftSoftKey() {
		if (selectedTab == 0) {
			// Row 0 is a disabled heading and row 3 only opens an info alert; the remaining rows
			// are the on/off radio pairs.
			switch(selectedIndex) {
				// Row 1 turns GPS positioning on and creates the tracker lazily; if construction throws,
				// the flag is turned back off so the screen shows the real state.
				case 1:
					if (AppStore.locationApiPresent) {
						AppStore.gpsEnabled = true;
						if (super.controller.locationTracker == null) {
							try {
								super.controller.locationTracker = new LocationTracker(controller, false);
							} catch (Exception ex) {
								AppStore.gpsEnabled = false;
							}
						}
					}
					break;
				case 2:
					if (AppStore.locationApiPresent) {
						// Turning GPS off stops the tracker, shows the location alert text,
						// refreshes the screens and then clears that status again.
						super.controller.stopLocationTracker();
						super.controller.setStatus(Resources.locationAlertText, false, false);
						super.controller.refreshScreens();
						super.controller.clearStatus(Resources.locationAlertText, true);
					}
					break;
				case 3:
					super.controller.showAlert(Resources.cellIdInfoText, Resources.cellIdInfoTitle);
					break;
				case 4:
					AppStore.cellPositioning = true;
					// pollNow makes the poll task run at once, so that cell positioning takes
					// effect without waiting.
					PollTask.pollNow = true;
					break;
				// Rows 4 and 5 exist only when AppStore.noCellInfo is false; otherwise the arrays hold
				// three rows and these cases are never selected.
				case 5:
					AppStore.cellPositioning = false;
					break;
			}
			// Refreshes the check marks from the flags just changed, so the pair shows the new
			// choice.
			onShow();
		}
	}

	public final void onHide() {
		Hashtable parameters = new Hashtable();
		// The option index is 1 only when both GPS and cell positioning are off, so any one
		// enabled setting logs index 0.
		parameters.put("Enabled", StringTables.yesNoOptions[((!AppStore.gpsEnabled && !AppStore.cellPositioning) ? 1 : 0)]);
		Analytics.logEvent("SettAutoLocalization", parameters);
		AppStore.saveSettings();
		// Settings are saved and the screens refreshed before the screen is left on either path.
		controller.refreshScreens();
		// While the wizard runs, the pre-increment advances wizardStep and moves to the next wizard screen
		// until it reaches wizardStepCount, and only then falls through to onKeyThree.
		if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
			// For example, with wizardStepCount 3 and wizardStep 0, the increment gives 1 and the
			// screen switches to wizardScreens[1]; from step 2 it gives 3, so the screen closes
			// instead.
			controller.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
			return;
		}
		controller.closeSubAndRefresh();
	}

	public final void onShow() {
        switch(selectedTab) {
			case 0:
                // In each radio pair, the first row is on and the second off, and they are always
                // set as complements.
                rowChecked[1] = AppStore.gpsEnabled;
                rowChecked[2] = !AppStore.gpsEnabled;
				// Rows 4 and 5 are not allocated while there is no cell info; writing them would throw
				// ArrayIndexOutOfBoundsException.
				if (!AppStore.noCellInfo) {
                    rowChecked[4] = AppStore.cellPositioning;
                    rowChecked[5] = !AppStore.cellPositioning;
				}
				return;
            case 1:
				// Tab 1 text is rebuilt on every show, so it reflects the latest fix.
				fillLabels(0);
				return;
        }
	}

	/**
	 * Writes the heading and the GPS radio pair and returns the number of rows written, 3, or -1
	 * if any write throws.
	 */
	private int fillDefaultRows() {
		try {
			items[0] = Resources.locationSettingTitle;
			rowTypes[0] = 3;
			rowEnabled[0] = false;
			items[1] = Resources.onOffChoices[0];
			rowTypes[1] = 1;
			rowChecked[1] = AppStore.gpsEnabled;
			// The GPS rows can be selected only when the location API is present; otherwise they
			// are drawn greyed.
			if (AppStore.locationApiPresent) {
				rowEnabled[1] = true;
			} else {
				rowEnabled[1] = false;
			}
			items[2] = Resources.onOffChoices[1];
			// With cell rows following, row 2 becomes type 4, which draws a separator under the
			// GPS pair.
			if (AppStore.noCellInfo) {
				rowTypes[2] = 1;
			} else {
				rowTypes[2] = 4;
			}
			rowChecked[2] = !AppStore.gpsEnabled;
			if (AppStore.locationApiPresent) {
				rowEnabled[2] = true;
			} else {
				rowEnabled[2] = false;
			}
		} catch (Exception e) {
			return -1;
		}
		return 3;
	}

	/**
	 * Builds the five status rows of tab 1. Row 0 is always written; rows 1 to 4 and their row
	 * settings are written only when the location API is present.
	 */
	private void fillLabels(int n) {
		// the coordinates are cut to at most 10 characters
		String latitude = String.valueOf(AppStore.account.latitude);
		String longitude = String.valueOf(AppStore.account.longitude);
		// Satellite counts appear only while a tracker is running; the label shows fixed when
		// gpsFix, the alternate fixed text when cellPositioning and cellFixValid, and searching otherwise.
		items[0] = (AppStore.locationApiPresent && super.controller.locationTracker != null) ? ((AppStore.gpsFix) ? (Resources.statusPrefix + Resources.fixedLabel + " (" + AppStore.satelliteCount + " satellites)") : ((AppStore.cellPositioning && AppStore.cellFixValid) ? (Resources.statusPrefix + Resources.fixedLabelAlt + " (" + AppStore.satelliteCount + " satellites)") : (Resources.statusPrefix + Resources.searchingLabel + " (" + AppStore.satelliteCount + " satellites)"))) : ((AppStore.cellPositioning && AppStore.cellFixValid) ? (Resources.statusPrefix + Resources.fixedLabelAlt) : (Resources.statusPrefix + Resources.searchingLabel));
		if (AppStore.locationApiPresent) {
			if (super.controller.locationTracker != null && AppStore.gpsFix) {
				// Each coordinate keeps at most ten characters; for example, 52.12345678901 is
				// shown as 52.1234567.
				items[1] = Resources.latitudeLabel + latitude.substring(0, Math.min(10, latitude.length())) + "'" + AppStore.latitudeHemisphere;
				items[2] = Resources.longitudeLabel + longitude.substring(0, Math.min(10, longitude.length())) + "'" + AppStore.longitudeHemisphere;
				StringBuffer sb = new StringBuffer(Resources.speedLabel);
				// A NaN speed shows the unknown text; speedUnit 0 or 1 picks the unit, and any
				// other value appends no unit.
				if (Float.isNaN(AppStore.fixSpeed)) {
					sb.append(Resources.unknownValue);
				} else {
					sb.append(AppStore.fixSpeed);
					switch(AppStore.speedUnit) {
						case 0:
							sb.append(" km/hr");
							break;
						case 1:
							sb.append(" m/s");
							break;
					}
				}
				items[3] = sb.toString();
				sb = new StringBuffer(Resources.altitudeLabel);
				sb.append(AppStore.fixAltitude);
				// Altitude is always shown as a number here; altitudeDatum 0 or 1 adds its label,
				// and any other value adds none.
				switch(AppStore.altitudeDatum) {
					case 0:
						sb.append(" m (WGS84)");
						break;
					case 1:
						sb.append(" m (MSL)");
						break;
				}
				items[4] = sb.toString();
			} else {
				items[1] = Resources.latitudeLabel + latitude.substring(0, Math.min(10, latitude.length())) + "'";
				items[2] = Resources.longitudeLabel + longitude.substring(0, Math.min(10, longitude.length())) + "'";
				items[3] = Resources.speedLabel + Resources.unknownValue;
				items[4] = Resources.altitudeLabel + Resources.unknownValue;
			}
			// All five rows become disabled type 3 text, so they are read-only.
			for (int i = 0; i < 5; ++i) {
				rowTypes[i] = 3;
				rowEnabled[i] = false;
			}
		}
	}

	public final void drawItem(Graphics graphics, int count, int rowIndex) {
		short indent = (short) Layout.listTop;
		// rowTop is the row centre minus half a row; for example, firstRowY 40, rowHeight 20,
		// rowIndex 3 and scrollOffset 1 give 40 + 40 - 10 = 70, so rowCenter is 80.
		short rowTop = (short) (firstRowY + Layout.rowHeight * (rowIndex - scrollOffset) - (Layout.rowHeight >> 1));
		// The selected row gets a black bar, and other even rows get a grey stripe; the bar is
		// narrowed by the scrollbar width when more rows exist than fit.
		if (selectedIndex == rowIndex) {
			graphics.setColor(0);
			graphics.fillRoundRect(Layout.edgePad + 1, rowTop, itemCount > visibleRows ? Layout.rightEdge - Layout.scrollbarWidth - 2 : Layout.rightEdge - 1, Layout.rowHeight, 0, 0);
		}
		else {
			if ((rowIndex & 0x1) == 0x0) {
				graphics.setColor(0xcccccc);
				graphics.fillRoundRect(Layout.edgePad + 1, rowTop, itemCount > visibleRows ? Layout.rightEdge - Layout.scrollbarWidth - 2 : Layout.rightEdge - 1, Layout.rowHeight, 0, 0);
			}
		}
		short rowCenter = (short) (rowTop + (Layout.rowHeight >> 1));
		switch (rowTypes[rowIndex]) {
			case 0:
				drawTextRow(graphics, rowIndex, textX, rowCenter);
				return;
			case 1:
				drawIconRow(graphics, rowIndex, indent, rowCenter);
				return;
			case 2:
				// Type 2 draws its line at half the caption font height below the row position,
				// and only when the row has text.
				if (items[rowIndex] != null) {
					drawTextRow(graphics, rowIndex, indent, rowCenter);
					graphics.drawLine(Layout.edgePad + 3, firstRowY + Layout.rowHeight * (rowIndex - scrollOffset) + (Fonts.captionFont.getHeight() >> 1), itemCount > visibleRows ? Layout.rightEdge - Layout.scrollbarWidth : Layout.rightEdge, firstRowY + Layout.rowHeight * (rowIndex - scrollOffset) + (Fonts.captionFont.getHeight() >> 1));
				}
				return;
			case 3:
				drawTextRow(graphics, rowIndex, indent, rowCenter);
				return;
			// Radio row followed by a separator line
			case 4:
				drawIconRow(graphics, rowIndex, indent, rowCenter);
				graphics.drawLine(Layout.edgePad + 3, rowCenter + (Layout.rowHeight >> 1), itemCount > visibleRows ? Layout.rightEdge - Layout.scrollbarWidth : Layout.rightEdge, rowCenter + (Layout.rowHeight >> 1));

		}
	}

	private void drawIconRow(Graphics graphics, int rowIndex, int indent, int rowCenter) {
		// A disabled row shows only the greyed icon and never the check mark.
		if (rowEnabled[rowIndex]) {
			// The anchor centres the image horizontally and vertically on (indent, rowCenter).
			graphics.drawImage(Images.radioButton, indent, rowCenter, Graphics.HCENTER | Graphics.VCENTER);
			if (rowChecked[rowIndex]) {
				graphics.drawImage(Images.radioButtonChecked, indent, rowCenter, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			graphics.drawImage(Images.radioButtonGreyed, indent, rowCenter, Graphics.HCENTER | Graphics.VCENTER);
		}
		// The label sits at textX, in white over the black selection bar and dark grey elsewhere.
		if (selectedIndex == rowIndex) {
			UiPainter.drawText(graphics, items[rowIndex], textX, rowCenter, Fonts.captionFont, 0xffffff, textAnchor);
		}
		else {
			UiPainter.drawText(graphics, items[rowIndex], textX, rowCenter, Fonts.captionFont, 0x333333, textAnchor);
		}
	}

	private void drawTextRow(Graphics graphics, int rowIndex, int indent, int rowCenter) {
		int color = 0x333333;
		// The selected row scrolls its full text through the marquee; other rows are cut to the
		// available width instead.
		if (selectedIndex == rowIndex) {
			scroller.drawScrolling(graphics, items[rowIndex], itemCount > visibleRows ? width - indent - Layout.scrollbarWidth : width - indent, indent, rowCenter, Fonts.captionFont, 0xffffff, Layout.iconGap, true);
		}
		else {
			// Disabled rows are greyed, except type 3 text, which stays dark because it is never
			// selectable.
			if (!rowEnabled[rowIndex] && rowTypes[rowIndex] != 3) {
				color = 0x999999;
			}
			UiPainter.drawText(graphics, AppUtil.truncateText(items[rowIndex], itemCount > visibleRows ? width - indent - Layout.scrollbarWidth : width - indent, Fonts.captionFont, 3), indent, rowCenter, Fonts.captionFont, color, textAnchor);
		}
	}

	/**
	 * The right soft key and FIRE apply the selected row just as the left soft key does.
	 */
	final void onRightSoftKey() {
		onLeftSoftKey();
	}

	final boolean moveDown() {
		boolean moved = false;
		// Only tab 0 moves the selection; on tab 1 the call only resets the scroller and returns
		// false.
		switch (selectedTab) {
            case 0:
                // Skips disabled rows, one round at most, so a tab with no enabled row does not
                // hang; it also assumes selectedIndex stays within the arrays.
                int tries = tabRowCount;
                do {
                    moved = super.moveDown();
                } while (!rowEnabled[selectedIndex] && --tries > 0);
                // Moving onto or off row 3 swaps the soft-key labels.
                selectLabelSet();
                break;
        }
		scroller.reset();
		return moved;
	}

	final boolean moveUp() {
		boolean moved = false;
		switch (selectedTab) {
            case 0:
                int tries = tabRowCount;
                do {
                    moved = super.moveUp();
                } while (!rowEnabled[selectedIndex] && --tries > 0);
                selectLabelSet();
                break;
        }
		scroller.reset();
		return moved;
	}

	final void moveLeft() {
		super.moveLeft();
		// A tab switch rebuilds all row arrays for the new tab.
		initRows();
	}

	final void moveRight() {
		super.moveRight();
		initRows();
	}

	private void initRows() {
		switch (selectedTab) {
            case 0:
                selectLabelSet();
				if (AppStore.noCellInfo) {
					tabRowCount = 3;
				} else {
					tabRowCount = 6;
				}
				allocateArrays();
				int rowCount = fillDefaultRows();
				if (!AppStore.noCellInfo) {
					// Adds the cell ID heading and the cell on/off pair after the rows from
					// fillDefaultRows, giving rows 3 to 5.
					int row = rowCount;
					items[row] = Resources.cellIdLabel;
					rowTypes[row] = 3;
					rowEnabled[row++] = true;
					items[row] = Resources.onOffChoices[0];
					rowTypes[row] = 1;
					rowEnabled[row++] = true;
					items[row] = Resources.onOffChoices[1];
					rowTypes[row] = 1;
					rowEnabled[row++] = true;
					// This adds the three rows written above, so rowCount equals tabRowCount when
					// fillDefaultRows succeeded.
					rowCount += row - rowCount;
				}
				labels = Resources.settingsSelectBackKeys;
				int i = 0;
				// Looks for the first enabled row; for example, with cell info and no location
				// API, rows 0 to 2 are disabled, so the selection starts at row 3.
				while (!rowEnabled[i] && i < tabRowCount - 1) {
					++i;
				}
				if (i == tabRowCount - 1) {
					i = 0;
				}
				selectedIndex = i;
				break;
            case 1:
				scrollOffset = 0;
				tabRowCount = 5;
				allocateArrays();
				fillLabels(0);
				labels = Resources.statusTabKeys;
				// -1 highlights no row, because tab 1 is read-only.
				selectedIndex = -1;
				break;
        }
		onShow();
	}

	private void allocateArrays() {
		// All four arrays take tabRowCount, so a row index valid for one array is valid for all of
		// them.
		super.items = new String[tabRowCount];
		rowTypes = new int[tabRowCount];
		rowEnabled = new boolean[tabRowCount];
		rowChecked = new boolean[tabRowCount];
	}

	private void selectLabelSet() {
		if (selectedTab == 0) {
			// Row 3 on tab 0 gets the info keys; any other row gets the settings keys, and tab 1
			// keeps its own labels.
			if (selectedIndex == 3) {
				labels = Resources.infoBackKeys;
				return;
			}
			labels = Resources.settingsSelectBackKeys;
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// The rows are drawn after super.paint, so they appear above whatever it draws.
		drawItems(graphics);
	}

}
