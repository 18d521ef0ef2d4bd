/*
 * Unlinks the user's social network account on a worker thread. It records an analytics event,
 * shows a status message, posts the session id and reads the first element of the JSON array
 * reply. A 0 clears the account's link flag and shows a success alert; otherwise the same text
 * appears under the error title.
 */
package unnamed;

import java.util.Hashtable;

final class TwitterDisconnectThread extends Thread
{

    TwitterDisconnectThread(MainCanvas mainCanvas)
    {
    	owner = mainCanvas;
    }

    public final void run()
    {
    	Hashtable params = new Hashtable();
        params.put("Network", StringTables.socialNetworks[1]);
        Analytics.track("SocialDisconnect", params);
        owner.setStatus(Resources.disconnectingMessage, false, false);
        // a failed request or an answer that is not [0] is an error, not a disconnect
        int result = -1;
        String response = HttpClient.postText("https://www.chatservice.example/v05/settings/delete_twitter", (new StringBuffer()).append("PHPSESSID=").append(AppStore.sessionId).toString(), true);
        
        try
        {
            result = new JsonArray(response).getInt(0);
        }
        catch(JsonException e) { }
        // The status message is removed before the alert in both branches.
        owner.clearStatus(Resources.disconnectingMessage, false);
        if (result == 0)
        {
            AppStore.account.twitterLinked = false;
            owner.showAlertKind(Resources.twitterDisconnectedText, Resources.successTitle, (short)5, false);
        }
        else
        {
            owner.showAlertKind(Resources.twitterDisconnectedText, Resources.errorTitle, (short)5, false);
        }
    }

    private final MainCanvas owner;
}
