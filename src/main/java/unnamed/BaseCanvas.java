/*
 * Base for the app's full-screen canvases: it keeps the shared controller, draws the two soft-key
 * labels along the bottom, and turns key codes into calls on hook methods, most of them empty here
 * so that subclasses can override them. A subclass sets labels. If it wants a maximum-priority
 * thread running its run method, it sets workerEnabled before calling startWorker. stopWorker only
 * raises the stopped flag, which such a loop has to read itself.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas implements Runnable {

	/**
	 * Index 0 is drawn at the bottom left and index 1 at the bottom right.
	 */
	public String[] labels;
	protected MainCanvas controller;
	// the same controller, under the name most subclasses read
	protected MainCanvas app;
	public String title;
	public boolean repaintEnabled;
	// true while the screen has the focus
	public boolean active = true;
	protected Thread worker;
	/**
	 * Volatile so that the write in stopWorker is seen by the worker thread without locking.
	 */
	protected volatile boolean stopped;
	protected boolean workerEnabled;

	public BaseCanvas(MainCanvas canvas) {
		worker = null;
		labels = null;
		controller = canvas;
		app = canvas;
		stopped = false;
		workerEnabled = false;
		repaintEnabled = true;
	}

	public void initScreen() {
	}

	public void run() {
	}

	/**
	 * Does nothing unless workerEnabled is true, and each call creates and starts a new thread.
	 */
	protected final void startWorker() {
		if (workerEnabled) {
			worker = new Thread(this);
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	/**
	 * This sets stopped and clears the reference; the worker itself is not
	 * interrupted.
	 */
	void stopWorker() {
		if (worker != null) {
			stopped = true;
			worker = null;
		}
	}

	public void onLeftSoftKey() {
	}

	public void onHide() {
		// Only a live worker is lowered to normal priority, and any exception is ignored so that
		// hiding still completes.
		if (worker != null && worker.isAlive()) {
			try {
				worker.setPriority(Thread.NORM_PRIORITY);
			} catch (Exception ex) {
			}
		}
	}

	public void onShow() {
	}

	public void paint(Graphics graphics) {
		drawLabels(graphics);
	}

	public final void drawLabels(Graphics graphics) {
		if (labels == null) {
			return;
		}
		// labels must hold at least two non-null entries; an empty string hides that soft-key
		// panel.
		// The whole screen is the clip: a dialog leaves it at its box, above the soft keys.
		graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		// The left frame starts 3 pixels left of the screen edge, so its left border falls
		// off-screen.
		if (labels[0].length() > 0) {
			UiPainter.drawGradientFrame(graphics, -3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth + 3, Layout.bottomBarHeight);
		}
		if (labels[1].length() > 0) {
			UiPainter.drawGradientFrame(graphics, Layout.screenWidth - Layout.sideBarWidth + 3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth, Layout.bottomBarHeight);
		}
		// Vertical centre of the bottom bar; for example, screenHeight 320 and bottomBarHeight 30
		// give labelY 305.
		int labelY = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		if (labels[0].length() > 0) {
			// Each label is drawn twice, first in black one pixel up and left, then in white,
			// which gives it a drop shadow.
			UiPainter.drawText(graphics, labels[0], Layout.edgeMargin - 1, labelY - 1, Fonts.hintFont, 0, Graphics.HCENTER);
			UiPainter.drawText(graphics, labels[0], Layout.edgeMargin, labelY, Fonts.hintFont, 0xffffff, Graphics.HCENTER);
		}
		labelY = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		if (labels[1].length() > 0) {
			UiPainter.drawText(graphics, labels[1], Layout.screenWidth - Layout.edgeMargin - 1, labelY - 1, Fonts.hintFont, 0, Graphics.HCENTER);
			UiPainter.drawText(graphics, labels[1], Layout.screenWidth - Layout.edgeMargin, labelY, Fonts.hintFont, 0xffffff, Graphics.HCENTER);
		}
	}

	public void handleKey(int keyCode) {
		// Any key clears the controller's paused flag before it is dispatched.
		if (controller.paused) {
			controller.paused = false;
		}
		// The listed negative codes and digit keys are matched before game actions; -23 is ignored
		// and -11 asks the MIDlet to pause.
		switch (keyCode) {
			case -23:
				return;
			case -11:
				controller.nulaz.notifyPaused();
				return;
			case -7:
				onHide();
				return;
			case -6:
				onLeftSoftKey();
				return;
			case -5:
				onRightSoftKey();
				return;
			case Canvas.KEY_NUM0:
				controller.showMenu();
				return;
			case Canvas.KEY_NUM3:
				onKeyThree();
				return;
			case Canvas.KEY_NUM9:
				onKeyNine();
				return;
			default:
				// Every other key goes through getGameAction, and FIRE reaches the same hook as
				// code -5; an unmapped key does nothing.
				switch (getGameAction(keyCode)) {
					case Canvas.UP:
						moveUp();
						return;
					case Canvas.LEFT:
						moveLeft();
						return;
					case Canvas.RIGHT:
						moveRight();
						break;
					case Canvas.DOWN:
						moveDown();
						return;
					case Canvas.FIRE:
						onRightSoftKey();
						return;
				}
				return;
		}
	}

	void onRightSoftKey() {
	}

	/**
	 * The defaults return false, meaning the selection did not move.
	 */
	boolean moveUp() {
		return false;
	}

	boolean moveDown() {
		return false;
	}

	void moveLeft() {
	}

	void moveRight() {
	}

	void onKeyNine() {
	}

	void onKeyThree() {
	}

	void reset() {
	}
}
