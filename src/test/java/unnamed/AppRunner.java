package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in this JVM the way run.sh starts it (MicroEmulator without a window, a
 * 320x240 screen), optionally behind the stand-in backend, and works it through the emulator's
 * own event queue, as a user's keys and commands arrive.
 */
final class AppRunner {

    static backend.BackendServer server;

    private AppRunner() {
    }

    static MainCanvas start(boolean withServer) throws Exception {
        System.setProperty("microedition.locale", "en");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("microedition.configuration", "CLDC-1.1");
        if (withServer) {
            server = backend.BackendServer.start(0);
            System.getProperties().putAll(server.settings());
        }
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240",
                "org.torvevio.nulaz.Nulaz"});
        waitFor(() -> MainCanvas.instance != null && MainCanvas.instance.splashReady
                && (MainCanvas.instance.screenId > 0 || MainCanvas.instance.alertScreen != null));
        return MainCanvas.instance;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key on the screen shown now. */
    static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(150L);
    }

    /** Waits up to ten seconds for the condition; fails the test when it does not come. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            Thread.sleep(50L);
        }
    }
}
