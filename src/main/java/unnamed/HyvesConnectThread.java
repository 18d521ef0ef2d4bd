/*
 * Links a social network account on a worker thread after the user confirms. It requests an
 * authorization URL, then opens it and switches screens when the reply's "r" is 0. Any failure in
 * the request or reply is dropped silently. The analytics event, which carries whether the user
 * agreed, is sent in every case.
 */
package unnamed;

import java.util.Hashtable;

final class HyvesConnectThread extends Thread
{

    HyvesConnectThread(MainCanvas mainCanvas)
    {
    	owner = mainCanvas;
    }

    public final void run()
    {
    	Hashtable params = new Hashtable();
        params.put("Network", StringTables.socialNetworks[2]);
        if (owner.askYesNo(Resources.connectMessage, Resources.connectTitle))
        {
            params.put("Completed", StringTables.yesNoOptions[0]);
            String response = HttpClient.postText("https://www.chatservice.example/v05/settings/get_hyves_autorize_url", (new StringBuffer()).append("PHPSESSID=").append(AppStore.sessionId).toString(), true);
            
            try
            {
                JsonObject answer = new JsonObject(response);
                if (answer.getInt("r") == 0)
                {
                    AppUtil.openUrl(owner, answer.getString("ur"));
                    owner.switchScreen((short)9);
                }
            }
            catch(Exception e) { }
            
        }
        else
        {
            params.put("Completed", StringTables.yesNoOptions[1]);
        }
        Analytics.track("SocialConnect", params);
    }

    private final MainCanvas owner;
}
