package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows the data counters: bytes sent, received and in all, in KB.
 */
public final class StatsOverlay extends ListScreen {

	/**
	 * Kilobytes sent.
	 */
	private int sentKb = 0;
	
	/**
	 * Kilobytes received.
	 */
	private int receivedKb = 0;
	
	/**
	 * Kilobytes in all.
	 */
	private int totalKb = 0;
	
	/**
	 * Label of the sent count.
	 */
	private String sentLabel = Resources.dataCounterLabels[0];
	
	/**
	 * Label of the received count.
	 */
	private String receivedLabel = Resources.dataCounterLabels[1];
	
	/**
	 * Label of the total count.
	 */
	private String totalLabel = Resources.dataCounterLabels[2];
	
	/**
	 * Unit shared by all the counts.
	 */
	private String unit = Resources.dataCounterLabels[3];
	
	/**
	 * @param app the controller.
	 */
	public StatsOverlay(MainCanvas app) {
		// Screen listing three counters, each divided by 1000 before display, with one shared
		// unit.
		super(app, (byte)0);
		labels = Resources.resetBackKeys;
	}
	
	/**
	 * Clears the counters and saves the settings.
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
	 * Draws the counts.
	 * @param g Graphics.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		// Each row sits lineSpacing apart and moves up by scrollOffset rows; the cast to short
		// matches baseY's use.
		short rowY = (short)(firstRowY + Layout.lineSpacing * (0 - scrollOffset));
		// Integer division truncates, so 1999 shows as 1 and any value below 1000 shows as 0.
		sentKb = AppStore.bytesSent / 1000;
		receivedKb = AppStore.bytesReceived / 1000;
		totalKb = AppStore.bytesTotal / 1000;
		// The label gets the width left after the right-aligned value text and 10 px padding on
		// each side.
		UiPainter.drawText(g, AppUtil.truncateText(sentLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(sentKb).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, Graphics.LEFT);
		UiPainter.drawText(g, new StringBuffer().append(sentKb).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, Graphics.RIGHT);
		rowY = (short)(firstRowY + Layout.lineSpacing * (1 - scrollOffset));
		UiPainter.drawText(g, AppUtil.truncateText(receivedLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(receivedKb).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, Graphics.LEFT);
		UiPainter.drawText(g, new StringBuffer().append(receivedKb).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, Graphics.RIGHT);
		rowY = (short)(firstRowY + Layout.lineSpacing * (2 - scrollOffset));
		UiPainter.drawText(g, AppUtil.truncateText(totalLabel, width - Fonts.captionFont.stringWidth(new StringBuffer().append(totalKb).append(unit).toString()) - 20, Fonts.captionFont, 3), x + 10, rowY, Fonts.captionFont, 3355443, Graphics.LEFT);
		UiPainter.drawText(g, new StringBuffer().append(totalKb).append(unit).toString(), x + width - 10, rowY, Fonts.captionFont, 3355443, Graphics.RIGHT);
		UiPainter.drawNotice(g);
	}
}
