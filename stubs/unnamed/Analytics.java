// Stand-in for the client of the outside analytics service the MIDlet reports usage to (an
// analytics service is not rebuilt here): it keeps the session state it is given and prints each
// session step and event to System.out.
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class Analytics {

    private static long sessionTimeoutMs;
    private static String apiKey;

    private Analytics() {
    }

    public static void init(long timeoutMs) {
        sessionTimeoutMs = timeoutMs;
    }

    public static void start(MIDlet midlet, String key) {
        apiKey = key;
        System.out.println("Analytics: session start, key " + apiKey + ", timeout " + sessionTimeoutMs + " ms");
    }

    public static void pause() {
        System.out.println("Analytics: session pause");
    }

    public static void end() {
        System.out.println("Analytics: session end");
    }

    public static void logEvent(String name) {
        logEvent(name, null);
    }

    public static void logEvent(String name, Hashtable params) {
        System.out.println("Analytics: event " + name + (params == null ? "" : " " + params));
    }

    public static void track(String name) {
        logEvent(name, null);
    }

    public static void track(String name, Hashtable params) {
        logEvent(name, params);
    }

    public static void trackEvent(String name) {
        logEvent(name, null);
    }

    public static void trackEvent(String name, Hashtable params) {
        logEvent(name, params);
    }
}
