package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The messages and chat jobs (inbox, read, start, reply, forward, receive, leave), worked in the
 * MIDlet started in this JVM against the backend stand-in; a second user "on another phone" sends
 * and reads through plain HTTP calls with its own session.
 */
public class ChatJobsTest {

    private static final String PASSWORD = "secret1";

    /** The app, logged in once for the class as the user of this phone. */
    private static MainCanvas app() throws Exception {
        if (AppStore.account == null || !"chatsuser".equals(AppStore.account.name)) {
            AppRunner.login("chatsuser", PASSWORD);
            // the first run's terms, still open under the login
            MainCanvas.instance.closeAlert();
        }
        return MainCanvas.instance;
    }

    /** Another user, logged in on another phone; returns {id, session}. */
    private static String[] phone(String name) throws Exception {
        AppRunner.register(name, PASSWORD);
        JsonObject login = new JsonArray(AppRunner.post("login", "un=" + name + "&ps=" + PASSWORD + "&p=null&v=0.5&am=10"))
                .getJSONObject(0);
        return new String[] {String.valueOf(login.getInt("ui")), login.getString("psi")};
    }

    /** The app user asks the other to be buddies, who accepts; the app's buddy list then holds it. */
    private static void befriend(String[] other) throws Exception {
        AppRunner.befriend(other);
        polled(() -> AppStore.itemsById.containsKey(Integer.valueOf(other[0])));
    }

    /** The other phone sends the text into the chat, starting one with the app user when chat is null. */
    private static Integer send(String[] other, Integer chat, String text) throws Exception {
        if (chat == null) {
            chat = new Integer(new JsonObject(AppRunner.post("chats/initiate", "PHPSESSID=" + other[1])).getInt("r"));
            AppRunner.post("chats/add_recipient", "PHPSESSID=" + other[1] + "&ci=" + chat + "&ui=" + AppStore.account.id);
        }
        AppRunner.post("chats/send_message", "PHPSESSID=" + other[1] + "&ci=" + chat + "&tx=" + HttpClient.urlEncode(text));
        return chat;
    }

    /** The other phone starts a chat with the app user and waits until the app's poll has brought it. */
    private static Integer received(String[] other, String text) throws Exception {
        Integer chat = send(other, null, text);
        polled(() -> AppStore.chatsById.containsKey(chat));
        return chat;
    }

    /** Waits for what the app's poll brings, waking the poll as the app itself does when it idles. */
    private static void polled(BooleanSupplier condition) throws Exception {
        AppRunner.waitFor(() -> {
            PollTask.pollNow = true;
            return condition.getAsBoolean();
        });
    }

    /** Opens the inbox from the desktop and waits for the chat's row. */
    private static ItemList inbox(MainCanvas app, Integer chat) throws Exception {
        app.switchScreen((short) 9);
        app.switchScreen((short) 4);
        ItemList list = ((ChatListScreen) app.mainScreen).tabs[0];
        AppRunner.waitFor(() -> list.items != null && list.items.contains(AppStore.chatsById.get(chat)));
        return list;
    }

    /** Opens the chat at its row of the inbox and waits for the chat screen to load it. */
    private static void open(MainCanvas app, Integer chat) throws Exception {
        ItemList list = inbox(app, chat);
        for (int i = list.items.size(); i > 0 && list.selectedIndex != list.items.indexOf(AppStore.chatsById.get(chat)); i--) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-5);
        AppRunner.waitFor(() -> app.subScreen instanceof ChatScreen && !app.busy);
    }

    /** The form shown now gets the text and its own command at the index (0 send, 1 back, 2 help). */
    private static void form(MainCanvas app, String text, int command) throws Exception {
        AppRunner.waitFor(() -> app.formScreen instanceof ChatSender);
        AppRunner.type(0, text);
        AppRunner.command(app.formScreen.commandTypes[command]);
    }

    /** Picks the option at the row of the option list shown now. */
    private static void option(MainCanvas app, int row) throws Exception {
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        for (int i = 0; i < row; i++) {
            AppRunner.key(app.getKeyCode(Canvas.DOWN));
        }
        AppRunner.key(-6);
    }

    /** Waits until the other phone's poll hands it a message holding the text. */
    private static void polledBy(String[] other, String text) throws Exception {
        StringBuffer seen = new StringBuffer();
        AppRunner.waitFor(() -> seen.append(AppRunner.post("poll", "PHPSESSID=" + other[1] + "&fp=1")).indexOf(text) > 0);
    }

    @Test
    public void inboxListsTheChatsWithTheUnreadBadgeAndVibrates() throws Exception {
        MainCanvas app = app();
        int[] vibration = new int[1];
        Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibration[0] = (Integer) args[0];
                    }
                    return method.invoke(device, args);
                }));
        Integer chat;
        try {
            AppStore.vibrationEnabled = true;
            String[] pal = phone("inboxpal");
            befriend(pal);
            chat = received(pal, "Hello inbox");
            assertEquals(1500, vibration[0]);
        } finally {
            DeviceFactory.setDevice(device);
        }
        // the desktop badge and the status bar icon count the unread chats
        assertTrue(AppStore.unreadChatIds.contains(chat));
        AppStore.chatsById.clear();
        ItemList list = inbox(app, chat);
        ChatSession row = (ChatSession) AppStore.chatsById.get(chat);
        assertTrue(row.name.startsWith("inboxpal ("));
        assertEquals("Hello inbox", row.description);
        // the fixed first row: a new message, through the recipient picker
        assertEquals("New message", list.fixedItems[0].name);
        AppRunner.key(app.getKeyCode(Canvas.DOWN));
        AppRunner.key(app.getKeyCode(Canvas.UP));
        AppRunner.key(-5);
        assertTrue(app.subScreen instanceof FilterTabHost);
        AppRunner.key(-7);
    }

    @Test
    public void readingAChatShowsItsMessagesAndClearsUnread() throws Exception {
        MainCanvas app = app();
        String[] pal = phone("readpal");
        Integer chat = received(pal, "Are you coming tonight?");
        send(pal, chat, "Bring the map");
        send(pal, chat, "See you at eight");
        // the poll has brought the last message and marked it unread, so no later poll marks it again
        polled(() -> {
            ChatSession brought = (ChatSession) AppStore.chatsById.get(chat);
            return "See you at eight".equals(brought.getTextAt(brought.getMessageCount() - 1)) && AppStore.unreadChatIds.contains(chat);
        });
        open(app, chat);
        assertFalse(AppStore.unreadChatIds.contains(chat));
        ChatSession session = (ChatSession) AppStore.chatsById.get(chat);
        assertEquals("readpal", session.getNameAt(session.getMessageCount() - 1));
        assertEquals("See you at eight", session.getTextAt(session.getMessageCount() - 1));
        // nine lines: the chat opens scrolled to its newest line, shown from its first letter
        String shown = AppRunner.shownText(app.subScreen::paint);
        assertTrue(shown, shown.matches("(?s).*\\bSee\\b.*\\beight\\b.*"));
        // a message that arrives while the chat is open shows in it
        ChatScreen screen = (ChatScreen) app.subScreen;
        Field lines = ChatScreen.class.getDeclaredField("lines");
        lines.setAccessible(true);
        send(pal, chat, "Underway");
        polled(() -> {
            try {
                return lines.get(screen).toString().indexOf("Underway") > 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(AppStore.unreadChatIds.contains(chat));
        app.closeSubAndRefresh();
    }

    @Test
    public void messageToAUserRefusesEmptyTextTakesASmileyAndStartsTheChat() throws Exception {
        MainCanvas app = app();
        String[] pal = phone("startpal");
        AppStore.currentItem = new Waypoint(Integer.valueOf(pal[0]), "startpal", 1);
        OptionList.handleAction(app, (short) 12);
        form(app, " ", 0);
        AppRunner.waitFor(() -> app.alertScreen != null);
        assertTrue(app.formScreen instanceof ChatSender);
        java.lang.reflect.Field message = BuddyListForm.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("Empty message|Please type a message first.", app.alertScreen.title + "|" + message.get(app.alertScreen));
        app.closeAlert();
        form(app, "Hi there", 2);
        AppRunner.waitFor(() -> app.display.getCurrent() instanceof SmileyCanvas);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.display.getCurrent() instanceof ChatSender);
        assertEquals("Hi there :) ", app.formScreen.getText2(0));
        AppRunner.command(app.formScreen.commandTypes[0]);
        polledBy(pal, "Hi there :) ");
        // sent: the loading layer gives the keys back
        AppRunner.waitFor(() -> !app.busy && MainCanvas.activeLayer != 0);
        boolean listed = false;
        for (Object session : AppStore.chatsById.values()) {
            listed |= ((ChatSession) session).name.startsWith("startpal (");
        }
        assertTrue(listed);
    }

    @Test
    public void messageToAUserWhoTakesNoneSaysItFailed() throws Exception {
        MainCanvas app = app();
        String[] pal = phone("nonepal");
        // the user takes messages from no one: the server adds no recipient to the new chat
        AppRunner.post("settings/set_status", "PHPSESSID=" + pal[1] + "&ss=1&pv=2");
        AppStore.currentItem = new Waypoint(Integer.valueOf(pal[0]), "nonepal", 1);
        OptionList.handleAction(app, (short) 12);
        form(app, "Anyone there?", 0);
        AppRunner.waitFor(() -> app.alertScreen != null && !app.busy);
        assertEquals(Resources.errorTitle, app.alertScreen.title);
        assertFalse(Resources.sendingText.equals(AppStore.statusMessage));
        app.closeAlert();
    }

    @Test
    public void replyGoesToTheChatAndForwardQuotesTheLastMessage() throws Exception {
        MainCanvas app = app();
        String[] pal = phone("replypal");
        String[] friend = phone("forwardfriend");
        befriend(friend);
        Integer chat = received(pal, "Lunch at noon");
        open(app, chat);
        // the right soft key: reply
        AppRunner.key(-5);
        form(app, "See you there", 0);
        polledBy(pal, "{\"cid\":" + chat + ",\"fr\":[\"chatsuser\"]");
        AppRunner.waitFor(() -> !app.busy);
        // options, forward: the recipient picker, then the form with the quoted message
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup instanceof OptionList);
        java.lang.reflect.Field labels = OptionList.class.getDeclaredField("itemLabels");
        labels.setAccessible(true);
        assertEquals("Forward", ((String[]) labels.get(app.popup))[1]);
        option(app, 1);
        AppRunner.waitFor(() -> app.subScreen instanceof FilterTabHost);
        AppRunner.key(-5);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.formScreen instanceof ChatSender);
        String quoted = app.formScreen.getText2(0);
        assertTrue(quoted, quoted.indexOf("See you there") >= 0);
        AppRunner.command(app.formScreen.commandTypes[0]);
        polledBy(friend, "See you there");
    }

    @Test
    public void messageFromAnotherPhoneArrivesOnceInItsChatUnread() throws Exception {
        MainCanvas app = app();
        String[] pal = phone("receivepal");
        Integer chat = received(pal, "one");
        AppStore.unreadChatIds.removeElement(chat);
        ChatSession session = (ChatSession) AppStore.chatsById.get(chat);
        send(pal, chat, "two");
        // the poll adds the message, then marks the chat unread
        polled(() -> session.getMessageCount() == 2 && AppStore.unreadChatIds.contains(chat));
        // a later poll brings the next message and no copy of the earlier one
        send(pal, chat, "three");
        polled(() -> "three".equals(session.getLastMessageText()));
        assertEquals(3, session.getMessageCount());
        assertEquals("two", session.getTextAt(1));
    }

    @Test
    public void leavingAChatDropsItHereAndOnTheServer() throws Exception {
        MainCanvas app = app();
        Integer chat = received(phone("leavepal"), "Bye");
        open(app, chat);
        AppRunner.key(-6);
        option(app, 2);
        AppRunner.waitFor(() -> app.alertScreen instanceof LeaveChatScreen);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> !AppStore.chatsById.containsKey(chat));
        String chats = AppRunner.post("chats/get_chat_list", "PHPSESSID=" + AppStore.sessionId + "&st=0");
        assertFalse(chats, chats.indexOf("\"ci\":" + chat + ",") > 0);
    }
}
