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
    	Hashtable hashtable = new Hashtable();
        hashtable.put("Network", StringTables.socialNetworks[2]);
        boolean flag;
        flag = owner.askYesNo(Resources.connectMessage, Resources.connectTitle);
        if (flag)
        {
            hashtable.put("Completed", StringTables.yesNoOptions[0]);
            String s = null;
            Object obj = null;
            String s2 = AppStore.sessionId;
            String s1;
            s1 = HttpClient.postText("https://www.chatservice.example/v05/settings/get_hyves_autorize_url", (new StringBuffer()).append("PHPSESSID=").append(s2).toString(), true);
            
            try
            {
            	JsonObject obj2;
                obj2 = new JsonObject(s1);
                if (obj2.getInt("r") == 0)
                {
                    s = obj2.getString("ur");
                    AppUtil.openUrl(owner, s);
                    owner.switchScreen((short)9);
                }
            }
            catch(Exception _ex) { }
            
        }
        else
        {
            hashtable.put("Completed", StringTables.yesNoOptions[1]);
        }
        Analytics.track("SocialConnect", hashtable);
    }

    private final MainCanvas owner;
}
