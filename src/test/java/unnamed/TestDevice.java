/*
 * Builds the emulator's default device without opening a window, so that font metrics and image
 * loading work inside a unit test. init(location) is synchronized and returns early once
 * DeviceFactory already holds a device, so the first call's descriptor stays for the whole JVM and
 * later calls with another location change nothing. A placeholder MIDlet is made first, but only
 * while no MIDlet is current, and that step runs even when the device already exists.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up the emulator's default device without a window, as org.microemu.app.Headless does, so
 * fonts and images work in a test. A MIDlet of the test's own class loader lets
 * Image.createImage find the shipped art.
 */
final class TestDevice {

    /**
     * Uses the default descriptor, with the same at-most-once behaviour as the overload.
     */
    static void init() throws Exception {
        init(DeviceImpl.DEFAULT_LOCATION);
    }

    /** The device of this descriptor; run.sh's window (--resizableDevice) has RESIZABLE_LOCATION's fonts. */
    static synchronized void init(String location) throws Exception {
        // The new instance is not kept: only its construction matters, and this check lets that
        // happen only while no MIDlet is current.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            };
        }
        // A device that already exists is kept as it is, even when it came from another location.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Each service is created once per context and the same object is returned on every getter
        // call, so the display and the font manager stay the same for the device's life.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Class.getResourceAsStream resolves a name without a leading slash against this
            // class's package folder, and one with a slash against the root of the test classpath.
            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            // Answers false for any URL and keeps no record of it.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // The test class loader is passed so that the descriptor at location and the resources it
        // names are read from the test classpath.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                location, J2SEDevice.class));
    }
}
