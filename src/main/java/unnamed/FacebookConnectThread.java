/*
 * Runs the Facebook connect flow off the UI thread: it asks the user to confirm, fetches an API
 * key from the server, opens the Facebook terms page in the browser and records the answer in
 * analytics.
 */
package unnamed;

import java.util.Hashtable;

final class FacebookConnectThread
extends Thread {
    private final MainCanvas owner;

    FacebookConnectThread(MainCanvas mainCanvas) {
        this.owner = mainCanvas;
    }

    public final void run() {
        Hashtable table = new Hashtable();
        table.put("Network", StringTables.socialNetworks[0]);
        // askYesNo blocks this thread until the user answers, and the "Completed" value in the
        // analytics table records that answer.
        if (this.owner.askYesNo(Resources.facebookConnectLabel, Resources.facebookConfirmTitle)) {
            table.put("Completed", StringTables.yesNoOptions[0]);
            String apiKey = "";
            String text = HttpClient.postText("https://www.server.example/v05/settings/get_facebook_apikey", "PHPSESSID=" + AppStore.sessionId + "&v=" + "0.5_No_320x240", true);
            try {
                apiKey = new JsonObject(text).getString("k");
            } catch (JsonException jsonException) {
                // no key received; the empty key is used
            }
            // The next and cancel callbacks are URL-encoded so that their own query strings stay
            // inside a single outer parameter; the two callbacks differ only in r=0 versus r=1.
            AppUtil.openUrl(this.owner, "http://m.facebook.com/tos.php?api_key=" + apiKey + "&v=1.0&next=" + HttpClient.urlEncode("http://www.server.example/v05/settings/save_facebook?ui=" + AppStore.account.id.intValue() + "&r=0") + "&cancel=" + HttpClient.urlEncode("http://www.server.example/v05/settings/save_facebook?ui=" + AppStore.account.id.intValue() + "&r=1"));
            this.owner.switchScreen((short)9);
        } else {
            table.put("Completed", StringTables.yesNoOptions[1]);
        }
        Analytics.logEvent("SocialConnect", table);
    }
}
