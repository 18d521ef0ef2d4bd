/*
 * Shows a camera preview and lets the user capture a snapshot, switch between camera devices,
 * retry, or go back. The constructor first shows a form carrying only Retry, and the preview
 * appears only once startCamera runs. startCamera closes any previous player, creates one from a
 * capture locator, realizes it, takes its VideoControl and shows it full screen on a preview
 * canvas whose commands route back to commandAction. Capture hands the work to a
 * VideoSnapshotThread and clears ready, after which Capture and Back presses return early. Any
 * start failure falls back to the form with an error message and Back.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera capture screen.
 */
public final class CameraScreen extends BaseCanvas implements CommandListener {

    /**
     * Back soft key command.
     */
    private Command exitCommand;
    
    /**
     * Takes a snapshot.
     */
    private Command captureCommand;
    
    /**
     * Restarts the camera preview.
     */
    private Command retryCommand;
    
    /**
     * Camera mode, 1 tries the secondary camera device first.
     */
    private int cameraMode = 0;
    
    /**
     * Switch camera mode command.
     */
    private Command switchCommand;
    
    /**
     * Fallback form: shown first with only Retry, and reused by cameraFailed to show the error and
     * add Back.
     */
    private Form form;
    
    /**
     * Current capture player; replaced on each startCamera call and stopped and closed on Back.
     */
    Player player;
    
    /**
     * VideoControl of the current player, handed to the preview canvas.
     */
    VideoControl videoControl;
    
    private VideoSnapshotThread captureThread;

    /**
     * Set by the constructor and cleared when a capture starts; while it is false, Back and
     * Capture do nothing.
     */
    private boolean ready;
    
    public CameraScreen(MainCanvas app) {
        super(app);
        retryCommand = new Command(Resources.retryLabel, Command.SCREEN, 0);
        exitCommand = new Command(Resources.backLabel, Command.BACK, 0);
        captureCommand = new Command(Resources.captureLabel, Command.SCREEN, 0);
        // Items of type 0 with upload mode 0 start with the secondary camera preferred.
        if (AppStore.currentItem.type == 0 && PhotoUploader.uploadMode == 0) {
            cameraMode = 1;
        }
        switchCommand = new Command(Resources.switchCameraLabel, Command.SCREEN, 0);
        form = new Form(Resources.cameraTitle);
        form.addCommand(retryCommand);
        form.setCommandListener(this);
        app.display.setCurrent(form);
        
        // Drops any earlier snapshot image and bytes before the new capture session.
        releaseCapture();
        ready = true;
    }
    
    /**
     * Only nulls references; the player is not stopped or closed here, so a caller that needs the
     * camera freed must do that first.
     */
    public final void stopWorker() {
        // release references
        videoControl = null;
        captureThread = null;
        player = null;
        form = null;
    }
    
    /**
     * Clean up garbage.
     */
    public static void releaseCapture() {
        Images.snapshotBytes = null;
        Images.snapshot = null;
        // Requests collection so the memory of the dropped snapshot can be reclaimed before a new
        // capture.
        System.gc();
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == retryCommand) {
            startCamera();
        } else if (c == exitCommand) {
            if (!ready) return;
            
            // capture screen closed
            try {
                // Stopping a closed player throws IllegalStateException, so the state is checked
                // first; a MediaException from stop skips the rest of the Back handling.
                if (player != null && player.getState() != Player.CLOSED)
                {
                    player.stop();
                    player.close();
                }

                releaseCapture();
                
                app.closeOverlay();
                
                // During the wizard, leaving the camera moves on to screen 216.
                if (AppStore.wizardRunning) {
                    app.switchScreen((short) 216);
                }
            }
            catch (MediaException ex) { }
        } else if (c == captureCommand) {
            if (!ready) return;
                        
            captureThread = new VideoSnapshotThread(this);
            captureThread.start();
            // Cleared only after the thread has started; from here on this listener ignores Back
            // and Capture.
            ready = false;
        } else if (c == switchCommand) {
            if (cameraMode == 0) {
                cameraMode = 1;
            } else {
                cameraMode = 0;
            }
            // Restarts the preview so the new mode takes effect.
            startCamera();
        }
    }
    
    public final void startCamera() {
        String captureDevice = "capture://video";

        try {
            // release player
            if (player != null) {
                // The previous player is stopped and closed before a new one is created, so only
                // one capture player exists at a time.
                player.stop();
                player.close();
                player = null;
            }
            
            // release control
            if (videoControl != null) {
                videoControl = null;
            }
            
            if (cameraMode == 1) {
                // try the secondary camera device
                try {
                    // If the secondary locator cannot be opened, any exception falls back to the
                    // default capture device.
                    player = Manager.createPlayer("capture://devcam1");
                } catch (Exception ex) {
                    player = Manager.createPlayer(captureDevice);
                }
            } else {
                player = Manager.createPlayer(captureDevice);
            }
            
            // The player must be realized before getControl can return its VideoControl.
            player.realize();

            videoControl = (VideoControl)player.getControl("VideoControl");
            
            // The preview canvas carries Back, Capture and Switch; the form keeps only Retry until
            // a failure adds Back.
            Canvas canvas = new VideoPreviewCanvas(this.videoControl);        
            canvas.addCommand(exitCommand);
            canvas.addCommand(captureCommand);
            canvas.addCommand(switchCommand);
            canvas.setCommandListener(this);
            
            app.display.setCurrent(canvas);
            
            // The player starts after the canvas is current, then the video is made visible and
            // full screen.
            player.start();

            videoControl.setVisible(true);
            videoControl.setDisplayFullScreen(true);
        } catch (IOException ex) {
            cameraFailed();
        } catch (MediaException ex) {
            cameraFailed();
        } catch (Exception ex) {
            cameraFailed();
        }
    }

    /**
     * The camera could not be started: the form says so and offers Retry and Back.
     */
    private void cameraFailed() {
        form.deleteAll();
        form.append(Resources.noCameraMessage);
        // Back is added only here, so before the first failure the form offers just Retry.
        form.addCommand(exitCommand);
        app.display.setCurrent(form);
    }
    
}
