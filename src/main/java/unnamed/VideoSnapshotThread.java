/*
 * Background thread that grabs one frame from the owner's VideoControl and keeps its bytes and
 * decoded image in Images. On success it shuts the player and goes to screen 402 with an alert.
 * Each failure closes the player, drops the video control, releases capture and closes the
 * overlay. It then shows an alert whose text depends on the exception; in the wizard that alert
 * leads to the next step, or the wizard ends after the last step.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

final class VideoSnapshotThread extends Thread {
	private final CameraScreen owner;

	public VideoSnapshotThread(CameraScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			byte[] bytes;
			// A null type asks MMAPI for the default snapshot encoding.
			Images.snapshotBytes = bytes = owner.videoControl.getSnapshot(null);
			Images.snapshot = Image.createImage(bytes, 0, bytes.length);
			if (owner.player != null) {
				owner.player.stop();
				owner.player.close();
				owner.player = null;
			}

			owner.videoControl = null;
			owner.app.updateDisplay();
			owner.app.switchScreen((short) 402);
			owner.app.showAlert(Resources.snapshotText, Resources.snapshotTitle);
			return;
		} catch (MediaException e) {
			// the snapshot failed: the camera closes and the alert says it cannot be used
			try {
				// Errors during this cleanup are caught and ignored by the inner handler, so the
				// thread ends quietly.
				if (owner.player != null) {
					owner.player.close();
					owner.player = null;
				}

				owner.videoControl = null;
				CameraScreen.releaseCapture();
				owner.app.closeOverlay();
				if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
					owner.app.showAlertKind(Resources.noCameraMessage, Resources.cameraTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
				} else {
					owner.app.finishWizard();
					owner.app.showAlert(Resources.noCameraMessage, Resources.cameraTitle);
				}
			} catch (Exception e1) {
			}
		} catch (SecurityException e) {
			// camera access was refused
			try {
				if (owner.player != null) {
					owner.player.close();
					owner.player = null;
				}

				owner.videoControl = null;
				CameraScreen.releaseCapture();
				owner.app.closeOverlay();
				if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
					owner.app.showAlertKind(Resources.cameraDeniedText, Resources.errorTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
				} else {
					owner.app.finishWizard();
					owner.app.showAlert(Resources.cameraDeniedText, Resources.errorTitle);
				}
			} catch (Exception e1) {
			}
		} catch (Exception e) {
			// Any other failure, such as createImage rejecting the snapshot bytes, reports the
			// connection error text.
			try {
				if (owner.player != null) {
					owner.player.close();
					owner.player = null;
				}

				owner.videoControl = null;
				CameraScreen.releaseCapture();
				owner.app.closeOverlay();
				if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
					owner.app.showAlertKind(Resources.connectionErrorText, Resources.errorTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
				} else {
					owner.app.finishWizard();
					owner.app.showAlert(Resources.connectionErrorText, Resources.errorTitle);
				}
			} catch (Exception e1) {
			}
		}

	}
}
