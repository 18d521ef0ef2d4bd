package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Schermata che mostra tre contatori con la loro unità.
 */
public final class StatsOverlay extends ListScreen {

	/**
	 * Primo valore mostrato.
	 */
	private int firstValue = 0;
	
	/**
	 * Secondo valore mostrato.
	 */
	private int secondValue = 0;
	
	/**
	 * Terzo valore mostrato.
	 */
	private int thirdValue = 0;
	
	/**
	 * Etichetta per il primo valore.
	 */
	private String firstLabel = Resources.dataCounterLabels[0];
	
	/**
	 * Etichetta per il secondo valore.
	 */
	private String secondLabel = Resources.dataCounterLabels[1];
	
	/**
	 * Etichetta per il terzo valore.
	 */
	private String thirdLabel = Resources.dataCounterLabels[2];
	
	/**
	 * Unità comune a tutti i valori.
	 */
	private String unit = Resources.dataCounterLabels[3];
	
	/**
	 * Costruttore con riferimento all'app principale.
	 * @param a riferimento a app.
	 */
	public StatsOverlay(MainCanvas a) {
		// Screen listing three counters, each divided by 1000 before display, with one shared
		// unit.
		super(a, (byte)0);
		labels = Resources.titleLabels;
		labels = Resources.searchLabels;
	}
	
	/**
	 * Azzera i contatori e salva le impostazioni.
	 */
	public final void onLeftSoftKey() {
		// Clears all three counters and persists the settings, so the reset survives a restart.
		AppStore.bytesReceived = 0;
		AppStore.bytesSent = 0;
		AppStore.bytesTotal = 0;
		controller.repaint();
		AppStore.saveSettings();
	}
	
	public final void onHide() {
		controller.closeSubAndRefresh();
	}
	
	/**
	 * Disegna i valori sullo schermo.
	 * @param g Graphics.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		// Each row sits lineSpacing apart and moves up by scrollOffset rows; the cast to short
		// matches baseY's use.
		short rowY = (short)(firstRowY + Layout.lineSpacing * (0 - scrollOffset));
		// Integer division truncates, so 1999 shows as 1 and any value below 1000 shows as 0.
		firstValue = AppStore.bytesSent / 1000;
		secondValue = AppStore.bytesReceived / 1000;
		thirdValue = AppStore.bytesTotal / 1000;
		// The label gets the width left after the right-aligned value text and 10 px padding on
		// each side; anchor 4 is left-aligned, 8 right-aligned.
		UiPainter.drawText(g, AppUtil.truncateText(firstLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(firstValue).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, 4);
		UiPainter.drawText(g, new StringBuffer().append(firstValue).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, 8);
		rowY = (short)(firstRowY + Layout.lineSpacing * (1 - scrollOffset));
		UiPainter.drawText(g, AppUtil.truncateText(secondLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(secondValue).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, 4);
		UiPainter.drawText(g, new StringBuffer().append(secondValue).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, 8);
		rowY = (short)(firstRowY + Layout.lineSpacing * (2 - scrollOffset));
		UiPainter.drawText(g, AppUtil.truncateText(thirdLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(thirdValue).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, 4);
		UiPainter.drawText(g, new StringBuffer().append(thirdValue).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, 8);
		UiPainter.drawNotice(g);
	}
}
