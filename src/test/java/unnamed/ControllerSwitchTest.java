/*
 * Drives MainCanvas.switchScreen with short codes and checks which layer field (mainScreen,
 * subScreen, alertScreen, formScreen or overlay) gets which class, and what the static activeLayer
 * reads afterwards. All tests share one canvas and the static AppStore, and JUnit fixes no order,
 * so each test sets up and puts back the state it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller's screen switching, run in the MIDlet started in this JVM (MicroEmulator without
 * a window): each range of codes fills its own layer with the class the code maps to.
 */
public class ControllerSwitchTest {

    /**
     * Started once for the class and reused by every test, so screens a test leaves open are seen
     * by the next one.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = AppRunner.start(true);
    }

    @Test
    public void eachLayerShowsTheClassItsCodeMapsTo() throws Exception {
        canvas.switchScreen((short) 9);
        assertEquals(MenuScreen.class, canvas.mainScreen.getClass());
        assertEquals(9, canvas.screenId);

        canvas.switchScreen((short) 114);
        assertEquals(ZoomSettings.class, canvas.subScreen.getClass());
        assertSame(canvas.mainScreen.getClass(), MenuScreen.class);

        canvas.switchScreen((short) 201);
        assertEquals(DisclaimerScreen.class, canvas.alertScreen.getClass());
        assertEquals(1, MainCanvas.activeLayer);
        canvas.closeAlert();
        // Closing the alert takes activeLayer from 1 to 4 while the sub screen from code 114 is
        // still open. With only the main screen left, it reads 5, as the second test shows.
        assertEquals(4, MainCanvas.activeLayer);

        canvas.switchScreen((short) 301);
        assertEquals(LoginScreen.class, canvas.formScreen.getClass());
        // The form becomes current on the Display asynchronously, so this polls instead of
        // asserting at once.
        AppRunner.waitFor(() -> canvas.display.getCurrent() == canvas.formScreen);
        canvas.clearFormScreen();
        AppRunner.waitFor(() -> canvas.display.getCurrent() == canvas);

        // The session is put back in finally, so a failed assert cannot leave the static value set
        // for later tests.
        String session = AppStore.sessionId;
        AppStore.sessionId = "session";
        AppStore.currentItem = AppStore.account;
        try {
            canvas.switchScreen((short) 401);
            assertEquals(CameraScreen.class, canvas.overlay.getClass());
            assertEquals(3, MainCanvas.activeLayer);
        } finally {
            AppStore.sessionId = session;
            canvas.closeOverlay();
        }
    }

    @Test
    public void codesWithoutAScreenLeaveTheLayersBelowShown() {
        canvas.switchScreen((short) 9);
        // Closes any alert left by code 9 or an earlier test, so activeLayer reflects only the
        // screens opened here.
        canvas.closeAlert();
        String session = AppStore.sessionId;
        AppStore.sessionId = "session";
        try {
            canvas.switchScreen((short) 114);
            canvas.switchScreen((short) 107);
            assertNull(canvas.subScreen);
            canvas.switchScreen((short) 219);
            assertNull(canvas.alertScreen);
            assertEquals(MenuScreen.class, canvas.mainScreen.getClass());
            assertEquals(5, MainCanvas.activeLayer);
        } finally {
            AppStore.sessionId = session;
        }
    }

    @Test
    public void networkCodeWithoutSessionShowsOfflineAlert() {
        AppStore.sessionId = null;
        canvas.switchScreen((short) 9);
        canvas.closeAlert();
        // Kept so that assertSame can show code 105 left the very same main screen object in
        // place.
        BaseCanvas desktop = canvas.mainScreen;

        canvas.switchScreen((short) 105);

        assertEquals(BuddyListForm.class, canvas.alertScreen.getClass());
        assertNull(canvas.subScreen);
        assertSame(desktop, canvas.mainScreen);
        assertEquals(1, MainCanvas.activeLayer);
        canvas.closeAlert();
    }
}
