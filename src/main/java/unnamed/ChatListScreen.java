/*
 * Shows a single tab listing chat sessions, with a fixed first row above them. run fetches the
 * chat list over HTTP, builds a ChatSession for each entry into AppStore.chatsById, then fills the
 * tab from AppStore.getChatsByTime. onShow rebuilds the same list from the store without a network
 * call. The tab's loading flag is set in the constructor and cleared by run, which keeps onShow
 * from rebuilding before the first fetch ends. The ad banner is shown with the screen, and key
 * moves, hiding and showing record an event when the banner resets its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatListScreen extends TabScreen
{

    public ChatListScreen(MainCanvas mainCanvas)
    {
        super(mainCanvas);
        chatsLoaded = false;
        tabs = new ItemList[1];
        tabs[0] = new ItemList(this, Resources.chatTabLabels[0], Images.messageIcon, true, false);
        tabs[0].fixedItems = new MapObject[1];
        tabs[0].fixedItems[0] = new MapObject(new Integer(0), Resources.newMessageLabel, 9);
        tabs[0].fixedItems[0].action = 34;
        // Stays true until run finishes, which keeps onShow from rebuilding the list in the
        // meantime.
        tabs[0].loading = true;
        workerEnabled = true;
        mainCanvas.adBanner.show(this);
        initialized = true;
    }

    public final void run()
    {
        // A fetch happens on the first run or when pendingPages is non-zero; otherwise run only
        // refreshes the screens.
        if(!chatsLoaded || pendingPages != 0)
        {
            // The store is cleared before the request, so after a failure the list is rebuilt from
            // whatever entries were parsed before it, possibly none.
            AppStore.chatsById.clear();
            AppStore.currentItem = null;
            // The catch falls through to the reset below, so busy is cleared on the error path
            // too.
            controller.busy = true;
            try
            {
                String response = HttpClient.postText("https://www.chatservice.example/v05/chats/get_chat_list", "PHPSESSID=" + AppStore.sessionId + "&st=" + 0, true);

                JsonArray reply = new JsonArray(response);
                int status;
                // The reply's first element is a status: -1 switches screens and parses nothing, 1
                // means more chats exist, and any other value means no more.
                if((status = reply.getInt(0)) == -1)
                {
                    controller.switchScreen((short)204);
                } else
                {
                    hasMoreChats = status == 1;
                    JsonArray chats = reply.getJSONArray(1);
                    int count = chats.length();
                    for(int i = 0; i < count; i++)
                    {
                        JsonObject chat = chats.getJSONObject(i);
                        JsonArray from = chat.getJSONArray("fr");
                        int fromCount = from.length();
                        StringBuffer name = new StringBuffer();
                        // Senders are joined with ", "; an empty sender array leaves the name
                        // starting with " (".
                        if(fromCount > 0)
                        {
                            name.append(from.getString(0));
                            for(int j = 1; j < fromCount; j++)
                            {
                                name.append(", ");
                                name.append(from.getString(j));
                            }

                        }
                        long time = chat.getLong("ts");
                        String[] timeParts = AppUtil.formatDateTimeParts(time, AppUtil.secondsUnit, '.', ':');
                        TimestampedText message = new TimestampedText(chat.getString("fr"), chat.getString("bo"), time);
                        ChatSession chatSession = new ChatSession((Integer)chat.get("ci"));
                        name.append(" (");
                        // Example: senders x and y, date part d, time part t and chat id 7 give
                        // the name "x, y (d t /7)".
                        name.append(timeParts[0]).append(' ').append(timeParts[1]).append(" /").append(chatSession.id).append(')');
                        chatSession.name = name.toString();
                        chatSession.addMessage(message);
                        chatSession.setLastMessage(message);
                        // Entries are keyed by chat id, so a repeated id in one reply keeps only
                        // the last entry.
                        AppStore.chatsById.put(chatSession.id, chatSession);
                    }

                }
            }
            catch(Exception e)
            {
                controller.showAlert(Resources.genericError, Resources.errorTitle);
            }

            // This runs after both success and failure, so the tab leaves its loading state and
            // chatsLoaded becomes true even when the request failed.
            tabs[selectedTab].items = AppStore.getChatsByTime();
            tabs[selectedTab].buildItems();
            tabs[selectedTab].resetLayout();
            tabs[0].loading = false;
            controller.busy = false;
            chatsLoaded = true;
            pendingPages = 0;
        }
        controller.refreshScreens();
    }

    final boolean moveUp()
    {
        // Each key move first asks the banner to reset its position and records an event when it
        // reports that it did; the move itself still goes to the superclass.
        if(controller.adBanner.resetPosition())
            Analytics.track("AdvHiddenManually", null);
        return super.moveUp();
    }

    final boolean moveDown()
    {
        if(controller.adBanner.resetPosition())
            Analytics.track("AdvHiddenManually", null);
        return super.moveDown();
    }

    public final void onHide()
    {
        if(controller.adBanner.resetPosition())
            Analytics.track("AdvHiddenManually", null);
        controller.adBanner.dismiss();
        super.onHide();
    }

    final void onRightSoftKey()
    {
        // The banner gets the right soft key first; only a press it does not handle reaches the
        // superclass.
        if(!controller.adBanner.handleClick())
        {
            super.onRightSoftKey();
        } else
        {
            Analytics.track("AdvClickMessages", null);
        }
    }

    public final void initScreen()
    {
        super.initScreen();
        if(controller.adBanner.resetPosition())
            Analytics.track("AdvHiddenManually", null);
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        // Labels and the arrow are drawn only when the banner reports that it painted; the notify
        // then wakes a thread waiting on the banner object, if there is one.
        if (controller.adBanner.paint(graphics))
      {
        drawLabels(graphics);
        controller.adBanner.paintArrow(graphics);
		synchronized(controller.adBanner)
        {
            controller.adBanner.notify();
        }
      }
    }

    /**
     * On a chat, the options offer leaving all chats; the fixed row keeps its own action.
     */
    final short[] entryActions(MapObject item)
    {
        return item instanceof ChatSession ? new short[] {38} : null;
    }

    public final void updateCommand()
    {
        super.updateCommand();
        // Set after the superclass call so it replaces whatever label the superclass chose.
        commandLabel = Resources.optionsLabel;
    }

    public final void onShow()
    {
        // The rebuild is skipped while the first fetch is running; refreshing blocks a nested
        // rebuild unless needsRefresh asks for one, and needsRefresh is consumed here.
        if(!tabs[selectedTab].loading && (!refreshing || needsRefresh))
        {
            needsRefresh = false;
            refreshing = true;
            tabs[selectedTab].items = AppStore.getChatsByTime();
            tabs[selectedTab].buildItems();
            refreshing = false;
        }
        updateCommand();
    }

    /**
     * These fields are static, so the loaded state outlives this screen instance, but each new
     * ChatListScreen sets chatsLoaded back to false.
     */
    public static boolean chatsLoaded = false;
    public static boolean hasMoreChats = false;
    public static int pageIndex = 0;
    /**
     * Any non-zero value makes the next run fetch again; run resets it to zero.
     */
    public static int pendingPages = 0;

}
