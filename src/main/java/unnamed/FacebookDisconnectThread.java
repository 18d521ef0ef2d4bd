package unnamed;

import java.util.Hashtable;

final class FacebookDisconnectThread extends Thread
{

    FacebookDisconnectThread(MainCanvas mainCanvas)
    {
    	owner = mainCanvas;
    }

    public final void run()
    {
    	Hashtable hashtable = new Hashtable();
        hashtable.put("Network", StringTables.socialNetworks[0]);
        Analytics.track("SocialDisconnect", hashtable);
        owner.setStatus(Resources.disconnectingMessage, false, false);
        String s = null;
        // a failed request or an answer that is not [0] is an error, not a disconnect
        int i = -1;
        String s1 = AppStore.pendingSearch;
        String s2 = HttpClient.postText("https://www.chatservice.example/v05/settings/delete_facebook", (new StringBuffer()).append("PHPSESSID=").append(s1).toString(), true);
        
        try
        {
            JsonArray obj1;
            obj1 = new JsonArray(s2);
            i = obj1.getInt(0);
        }
        catch(JsonException _ex) { }
        owner.clearStatus(Resources.disconnectingMessage, false);
        if (i == 0)
        {
            AppStore.account.facebookLinked = false;
            owner.showAlertKind(Resources.facebookDisconnectedText, Resources.successTitle, (short)5, false);
        }
        else
        {
            owner.showAlertKind(Resources.facebookDisconnectedText, Resources.errorTitle, (short)5, false);
        }
    }

    private final MainCanvas owner;
}
