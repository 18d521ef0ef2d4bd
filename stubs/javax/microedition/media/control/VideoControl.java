// Stand-in for MMAPI (JSR-135) javax.microedition.media.control.VideoControl: the camera is not in
// the MicroEmulator jar. The stand-in Manager's capture player implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Has few of MMAPI's members.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    byte[] getSnapshot(String imageType) throws MediaException;
}
