package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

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

    /** Types text into the input at the index (as getText2 counts) of the form shown now. */
    static void type(int index, String text) {
        ((TextField) MainCanvas.instance.formScreen.inputItems.elementAt(index)).setString(text);
    }

    /** Gives the form shown now the command of this type (Command.OK, BACK, SCREEN, ...). */
    static void command(int commandType) throws InterruptedException {
        display().commandAction(new Command("", commandType, 1), MainCanvas.instance.formScreen);
        Thread.sleep(150L);
    }

    /** A call to the stand-in backend from outside the app, as another phone makes it: its answer. */
    static String post(String call, String body) {
        return HttpClient.postText("http://www.service.example/v05/" + call, body, true);
    }

    /** A user made and logged in on another phone, which reports the position; returns {id, session}. */
    static String[] phone(String name, String password, double lat, double lon) throws Exception {
        register(name, password);
        JsonObject login = new JsonArray(post("login", "un=" + name + "&ps=" + password + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        String[] user = {String.valueOf(login.getInt("ui")), login.getString("psi")};
        post("poll", "PHPSESSID=" + user[1] + "&a=" + lat + "&o=" + lon);
        return user;
    }

    /** Makes an account on the stand-in backend, as another phone would. */
    static void register(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.service.example/v05/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("un=" + user + "&v=0.5&ps=" + password).getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("register " + user + ": HTTP " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /**
     * Makes the account and logs in with it through the login form, as the login choice's second
     * row does; another user still logged in is logged out first, as the settings do (code 104).
     */
    static MainCanvas login(String user, String password) throws Exception {
        MainCanvas app = MainCanvas.instance == null ? start(true) : MainCanvas.instance;
        final String previous = AppStore.pendingSearch;
        if (previous != null && !"null".equals(previous)) {
            app.switchScreen((short) 104);
            waitFor(() -> app.subScreen instanceof LoginScreen2);
        }
        register(user, password);
        app.switchScreen((short) 301);
        waitFor(() -> app.formScreen instanceof LoginScreen);
        type(0, user);
        type(1, password);
        command(Command.OK);
        waitFor(() -> app.screenId == 9 && AppStore.pendingSearch != null && !"null".equals(AppStore.pendingSearch)
                && !AppStore.pendingSearch.equals(previous));
        return app;
    }

    /** Waits up to thirty seconds for the condition; fails the test when it does not come. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 30 s");
            }
            Thread.sleep(50L);
        }
    }
}
