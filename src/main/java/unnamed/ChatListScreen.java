package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatListScreen extends TabScreen
{

    public ChatListScreen(MainCanvas mainCanvas)
    {
        super(mainCanvas);
        chatsLoaded = false;
        tabs = new ItemList[1];
        tabs[0] = new ItemList(this, Resources.versionLabels[0], Images.messageIcon, true, false);
        tabs[0].fixedItems = new MapObject[1];
        tabs[0].fixedItems[0] = new MapObject(new Integer(0), Resources.allLabel, 9);
        tabs[0].fixedItems[0].action = 34;
        tabs[0].active = true;
        workerEnabled = true;
        mainCanvas.adBanner.show(this);
        initialized = true;
    }

    public final void run()
    {
        if(!chatsLoaded || pendingPages != 0)
        {
            AppStore.locationItems.clear();
            AppStore.currentItem = null;
            controller.busy = true;
            try
            {
                String s1 = AppStore.pendingSearch;
                String s2 = new StringBuffer( String.valueOf( "PHPSESSID=" ) ).append(s1).append("&st=").toString();
                int i = 0;
                String s3 = new StringBuffer( String.valueOf( s2 ) ).append(i).toString();
                String s4 = HttpClient.postText("https://www.chatservice.example/v05/chats/get_chat_list", s3, true);

                JsonArray obj;
                obj = new JsonArray(s4);
                int status;
                if((status = obj.getInt(0)) == -1)
                {
                    controller.switchScreen((short)204);
                } else
                {
                    hasMoreChats = status == 1;
                    JsonArray obj1;
                    obj1 = obj.getJSONArray(1);
                    int j;
                    j = obj1.length();
                    for(int k = 0; k < j; k++)
                    {
                    	JsonObject obj2;
                        obj2 = obj1.getJSONObject(k);
                        JsonArray obj3;

                        obj3 = obj2.getJSONArray("fr");
                        int k1 = obj3.length();
                        StringBuffer stringbuffer = new StringBuffer();
                        if(k1 > 0)
                        {
                            stringbuffer.append(obj3.getString(0));
                            for(int l1 = 1; l1 < k1; l1++)
                            {
                                stringbuffer.append(", ");
                                stringbuffer.append(obj3.getString(l1));
                            }

                        }
                        long l = obj2.getLong("ts");
                        String as[];
                        as = AppUtil.formatDateTimeParts(l, AppUtil.secondsUnit, '.', ':');
                        TimestampedText timestampedtext = new TimestampedText(obj2.getString("fr"), obj2.getString("bo"), l);
                        ChatSession chatSession = new ChatSession((Integer)obj2.get("ci"));
                        stringbuffer.append(" (");
                        stringbuffer.append(as[0]).append(' ').append(as[1]).append(" /").append(chatSession.id).append(')');
                        chatSession.name = stringbuffer.toString();
                        chatSession.addMessage(timestampedtext);
                        chatSession.setLastMessage(timestampedtext);
                        AppStore.locationItems.put(chatSession.id, chatSession);
                    }

                }
            }
            catch(Exception _ex)
            {
                controller.showAlert(Resources.genericError, Resources.errorTitle);
            }

            tabs[selectedTab].items = AppStore.sortedLocations();
            tabs[selectedTab].buildItems();
            tabs[selectedTab].resetLayout();
            tabs[0].active = false;
            controller.busy = false;
            chatsLoaded = true;
            pendingPages = 0;
        }
        controller.refreshScreens();
    }

    final boolean moveUp()
    {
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
        commandLabel = Resources.optionsLabel;
    }

    public final void onShow()
    {
        if(!tabs[selectedTab].active && (!visible || needsRefresh))
        {
            needsRefresh = false;
            visible = true;
            tabs[selectedTab].items = AppStore.sortedLocations();
            tabs[selectedTab].buildItems();
            visible = false;
        }
        updateCommand();
    }

    public static boolean chatsLoaded = false;
    public static boolean hasMoreChats = false;
    public static int pageIndex = 0;
    public static int pendingPages = 0;

}
