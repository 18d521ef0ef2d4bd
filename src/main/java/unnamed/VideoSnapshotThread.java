package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

final class VideoSnapshotThread extends Thread {
	private final CameraScreen owner;

	public VideoSnapshotThread(CameraScreen owner, CameraScreen outer) {
		this.owner = owner;
	}

	public final void run() {
		try {
			byte[] snapshot;
			Images.sourceBytes = snapshot = CameraScreen.getVideoControl(owner).getSnapshot((String) null);
			Images.spareImage = Image.createImage(snapshot, 0, snapshot.length);
			if (CameraScreen.getPlayer(owner) != null) {
				CameraScreen.getPlayer(owner).stop();
				CameraScreen.getPlayer(owner).close();
				CameraScreen.clearPlayer(owner, null);
			}

			CameraScreen.clearVideoControl(owner, null);
			CameraScreen.getSnapshotApp(owner).resetActivity();
			CameraScreen.getPreviewApp(owner).showScreen((short) 402);
			CameraScreen.getNoticeApp(owner).showAlert(Resources.snapshotText, Resources.snapshotTitle);
			return;
		} catch (MediaException e) {
		} catch (SecurityException e) {
			// camera access was refused
			try {
				if (CameraScreen.getPlayer(owner) != null) {
					CameraScreen.getPlayer(owner).close();
					CameraScreen.clearPlayer(owner, null);
				}

				CameraScreen.clearVideoControl(owner, null);
				CameraScreen.releaseCapture();
				CameraScreen.getDeniedApp(owner).resetActivity();
				if (AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
					CameraScreen.getDeniedNextApp(owner).showAlertThen(Resources.cameraDeniedText, Resources.errorTitle, GameConstants.keyCodes[AppStore.fetchCount], false);
				} else {
					CameraScreen.getDeniedExitApp(owner).exitWizard();
					CameraScreen.getDeniedAlertApp(owner).showAlert(Resources.cameraDeniedText, Resources.errorTitle);
				}
			} catch (Exception e1) {
			}
		} catch (Exception e) {
			try {
				if (CameraScreen.getPlayer(owner) != null) {
					CameraScreen.getPlayer(owner).close();
					CameraScreen.clearPlayer(owner, null);
				}

				CameraScreen.clearVideoControl(owner, null);
				CameraScreen.releaseCapture();
				CameraScreen.getFailedApp(owner).resetActivity();
				if (AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
					CameraScreen.getFailedNextApp(owner).showAlertThen(Resources.connectionErrorText, Resources.errorTitle, GameConstants.keyCodes[AppStore.fetchCount], false);
				} else {
					CameraScreen.getFailedExitApp(owner).exitWizard();
					CameraScreen.getFailedAlertApp(owner).showAlert(Resources.connectionErrorText, Resources.errorTitle);
				}
			} catch (Exception e1) {
			}
		}

	}
}
