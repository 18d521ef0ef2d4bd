package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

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

    /**
     * Presses and releases a key on the screen shown now, and waits until the app has taken both;
     * false when it had not within thirty seconds.
     */
    static boolean key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // the emulator queues keys for its event thread, which runs a serial call after them
        java.util.concurrent.CountDownLatch taken = new java.util.concurrent.CountDownLatch(1);
        display().getDisplay().callSerially(taken::countDown);
        boolean done = taken.await(30L, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(150L);
        return done;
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
        return HttpClient.postText("https://www.service.example/v05/" + call, body, true);
    }

    /**
     * Makes the other user ({id, session}) the app user's buddy on the server: the app user asks, the
     * other accepts; asked the other way, a poll between the two opens the request dialog, which takes the keys.
     */
    static void befriend(String[] other) {
        post("users/add_buddy", "PHPSESSID=" + AppStore.sessionId + "&ui=" + other[0]);
        post("users/response_add_buddy", "PHPSESSID=" + other[1] + "&ui=" + AppStore.account.id + "&rs=1");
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
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service.example/v05/register").openConnection();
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
        final String previous = AppStore.sessionId;
        if (previous != null && !"null".equals(previous)) {
            app.switchScreen((short) 104);
            waitFor(() -> app.subScreen instanceof LoginChoiceScreen);
        }
        register(user, password);
        app.switchScreen((short) 301);
        waitFor(() -> app.formScreen instanceof LoginScreen);
        type(0, user);
        type(1, password);
        command(Command.OK);
        waitFor(() -> app.screenId == 9 && AppStore.sessionId != null && !"null".equals(AppStore.sessionId)
                && !AppStore.sessionId.equals(previous));
        return app;
    }

    /** The thread of the app's poll task, which goes on with the step it is in after a stop. */
    static Thread pollThread(MainCanvas app) throws Exception {
        java.lang.reflect.Field worker = PollTask.class.getDeclaredField("worker");
        worker.setAccessible(true);
        return (Thread) worker.get(app.pollTask);
    }

    /**
     * Ends the session's polling as a logout does, and waits until its poll cycle has ended: a
     * cycle already under way would ask the server with the session cleared next.
     */
    static void stopPolling(MainCanvas app) throws Exception {
        if (app.pollTask != null) {
            Thread cycle = pollThread(app);
            app.pollTask.stop(false);
            app.pollTask = null;
            if (cycle != null) {
                cycle.join(30000L);
            }
        }
    }

    /** Whether a thread of the app is inside an HTTP request. */
    static boolean requestUnderWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(HttpClient.class.getName())) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * What the painter draws where the 320x240 screen shows it: each text whose anchor point lies
     * inside the clip and the screen, as "text@x,y", and each image that lies whole inside both,
     * as the image and the y of its centre.
     */
    static List<Object> shown(Consumer<Graphics> painter) {
        J2SEMutableImage screen = new J2SEMutableImage(Layout.screenWidth, Layout.screenHeight);
        List<Object> shown = new ArrayList<>();
        java.awt.Graphics2D awt = (java.awt.Graphics2D) screen.getImage().getGraphics();
        awt.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        Graphics g = new J2SEDisplayGraphics(awt, screen) {
            private boolean inside(int x, int y, int w, int h) {
                int ax = x + getTranslateX(), ay = y + getTranslateY();
                return x >= getClipX() && y >= getClipY() && x + w <= getClipX() + getClipWidth()
                        && y + h <= getClipY() + getClipHeight() && ax >= 0 && ay >= 0
                        && ax + w <= Layout.screenWidth && ay + h <= Layout.screenHeight;
            }

            public void drawString(String text, int x, int y, int anchor) {
                if (inside(x, y, 0, 0)) {
                    shown.add(text + "@" + (x + getTranslateX()) + "," + (y + getTranslateY()));
                }
                super.drawString(text, x, y, anchor);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                int left = x - ((anchor & HCENTER) != 0 ? image.getWidth() / 2 : (anchor & RIGHT) != 0 ? image.getWidth() : 0);
                int top = y - ((anchor & VCENTER) != 0 ? image.getHeight() / 2 : (anchor & BOTTOM) != 0 ? image.getHeight() : 0);
                if (inside(left, top, image.getWidth(), image.getHeight())) {
                    shown.add(new java.util.AbstractMap.SimpleEntry<Image, Integer>(image, top + getTranslateY() + image.getHeight() / 2));
                }
                super.drawImage(image, x, y, anchor);
            }
        };
        painter.accept(g);
        return shown;
    }

    /** The y of the centre of the image where shown() found it drawn whole, or null. */
    static Integer shownAt(List<Object> shown, Image image) {
        for (Object o : shown) {
            if (o instanceof java.util.Map.Entry && ((java.util.Map.Entry) o).getKey() == image) {
                return (Integer) ((java.util.Map.Entry) o).getValue();
            }
        }
        return null;
    }

    /**
     * Whether the painter draws the soft-key label in the soft-key bar, each copy of it inside the
     * clip and whole on the screen, centred on its place as the soft keys draw it.
     */
    static boolean softKeyWhole(Consumer<Graphics> painter, String label) {
        int half = Fonts.hintFont.stringWidth(label) / 2 + 1;
        boolean found = false;
        for (Object o : shown(painter)) {
            if (o instanceof String && ((String) o).startsWith(label + "@")) {
                String[] at = ((String) o).substring(label.length() + 1).split(",");
                int x = Integer.parseInt(at[0]);
                if (Integer.parseInt(at[1]) > Layout.screenHeight - Layout.bottomBarHeight) {
                    if (x - half < 0 || x + half > Layout.screenWidth) {
                        return false;
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /** The texts the painter draws where the screen shows them, joined by spaces, without their places. */
    static String shownText(Consumer<Graphics> painter) {
        StringBuilder text = new StringBuilder();
        for (Object o : shown(painter)) {
            if (o instanceof String) {
                text.append(((String) o).substring(0, ((String) o).lastIndexOf('@'))).append(' ');
            }
        }
        return text.toString();
    }
}
