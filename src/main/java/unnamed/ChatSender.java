/*
 * Collects a chat message and sends it from a worker in the way chosen by the static mode. Modes 0
 * and 1 start a new chat with the recipients stored in AppStore, and mode 1 first fills the field
 * with a quote of the current session's last message. Mode 2 sends to the session taken from
 * AppStore.currentItem. onAccept rejects blank text and then calls startWorker, and run dispatches
 * on mode; both send paths record the message locally and show a sent status.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ChatSender extends FormScreen {

    /**
     * Static, so every instance shares it, and it must be set before construction because both the
     * constructor and run read it.
     */
    public static short mode;
    /**
     * Stays null unless AppStore.currentItem is a ChatSession; modes 1 and 2 dereference it.
     */
    private ChatSession chatSession = null;

    public ChatSender(MainCanvas canvas, String title) {
        super(canvas, title);
        screenId = 303;
        String prefill = "";
        if (AppStore.currentItem instanceof ChatSession) {
            chatSession = (ChatSession) AppStore.currentItem;
        }
        if (mode == 1) {
            prefill = new StringBuffer().append(Resources.chatTitlePrefix).append(chatSession.getLastMessageText()).append("]").toString();
        }
        addTextField(Resources.messageFieldLabel, prefill, 500, 0);
        commandLabels = Resources.sendBackSmileysKeys;
        // Parallel to commandLabels: send maps to OK, back to BACK and smileys to SCREEN, which
        // fits the three entries of sendBackSmileysKeys.
        commandTypes = new int[commandLabels.length];
        commandTypes[0] = Command.OK;
        commandTypes[1] = Command.BACK;
        commandTypes[2] = Command.SCREEN;
        buildForm();
    }

    public final void onAccept() {
        // The text is trimmed only for this check, so whitespace-only text is refused while the
        // text actually sent keeps its spaces.
        String body = getFieldText(0).trim();
        if (body.equals("")) {
            app.showAlert(Resources.emptyMessageText, Resources.emptyMessageTitle);
            return;
        }
        startWorker();
    }

    public final void onCancel() {
        // Clears the chosen recipients so a later new chat does not reuse them.
        AppStore.recipientIds = null;
        AppStore.recipientNames = null;
        app.clearFormScreen();
    }

    public final void onHelp() {
        new SmileyCanvas(app.display, this);
    }

    public final void run() {
        switch (mode) {
            case 0: 
            case 1:
                doCreateChat();
                break;
            case 2:
                doSendMessage();
        }
    }

    /**
     * Runs three requests in order: initiate must return a chat id above 0 in r, add_recipient
     * must return 0, and send_message must return 0. Any other result is thrown and ends in the
     * generic error alert, and the finally block clears the recipients, the busy flag and the
     * loading indicator on every path.
     */
    private void doCreateChat() {
        long now;
        app.busy = true;
        app.showLoading();
        app.clearFormScreen();
        app.setStatus(Resources.sendingText, false, false);
        try {
            String body = HttpClient.postText("https://www.chatservice.example/v05/chats/initiate", new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).toString(), true);
            int result = new JsonObject(body).getInt("r");
            // The value -1 is kept apart from other failures: it switches to screen 204 and shows
            // no alert.
            if (result == -1) {
                app.clearStatus(Resources.sendingText, true);
                app.switchScreen((short) 204);
            }
            else if (result > 0) {
                Integer chatId = new Integer(result);
                String recipientBody = HttpClient.postText("https://www.chatservice.example/v05/chats/add_recipient", new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ci=").append(chatId).append("&ui=").append(AppStore.recipientIds).toString(), true);
                int recipResult = new JsonObject(recipientBody).getInt("r");
                if (recipResult == 0) {
                    String sendBody = HttpClient.postText("https://www.chatservice.example/v05/chats/send_message", 
                        new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ci=").append(chatId).append("&tx=").append(HttpClient.urlEncode(getFieldText(0))).append("&o=").append(AppStore.account.longitude).append("&a=").append(AppStore.account.latitude).toString(), true);
                    if (new JsonObject(sendBody).getInt("r") != 0) {
                        throw new Exception(sendBody);
                    }
                    ChatSession chat = new ChatSession(chatId);
                    now = System.currentTimeMillis() / 1000L;
                    String[] parts = AppUtil.formatDateTimeParts(now, AppUtil.secondsUnit, '.', ':');
                    // Builds a name such as "<recipients> (<part 0> <part 1> /17)" for chat id 17;
                    // setLastMessage relies on the last '(' to rewrite the part in brackets.
                    chat.name = new StringBuffer().append(AppStore.recipientNames).append(" (").append(parts[0]).append(" ").append(parts[1]).append(" /").append(chatId).append(")").toString();
                    // Echoes the sent text locally under the account name, stamped in seconds
                    // since the epoch.
                    TimestampedText message = new TimestampedText(AppStore.account.name, getFieldText(0), now);
                    chat.setLastMessage(message);
                    chat.addMessage(message);
                    AppStore.chatsById.put(chatId, chat);
                    app.setStatus(Resources.sentText, true, true);
                }
                else {
                    throw new Exception(recipientBody);
                }
            }
            else {
                throw new Exception(body);
            }
        } catch (Exception ex) {
            app.clearStatus(Resources.sendingText, true);
            app.showAlert(Resources.genericError, Resources.errorTitle);
        } finally {
            AppStore.recipientNames = null;
            AppStore.recipientIds = null;
            app.busy = false;
            app.hideLoading();
        }
    }

    /**
     * Posts the text to the existing session, then appends the same text locally and rebuilds an
     * open ChatScreen so the new line appears.
     */
    private void doSendMessage() {
        long now;
        try {
            app.busy = true;
            app.clearFormScreen();
            app.setStatus(Resources.sendingText, false, false);
            String body = HttpClient.postText("https://www.chatservice.example/v05/chats/send_message", new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ci=").append(chatSession.id).append("&tx=").append(HttpClient.urlEncode(getFieldText(0))).toString(), true);
            int result = new JsonObject(body).getInt("r");
            if (result == -1) {
                app.clearStatus(Resources.sendingText, true);
                app.switchScreen((short) 204);
            } else {
                now = System.currentTimeMillis() / 1000L;
                TimestampedText message = new TimestampedText(AppStore.account.name, getFieldText(0), now);
                chatSession.setLastMessage(message);
                chatSession.addMessage(message);
                AppStore.chatsById.put(chatSession.id, chatSession);
                if (app.subScreen != null && app.subScreen instanceof ChatScreen) {
                    ((ChatScreen)app.subScreen).rebuildLines();
                }
                app.setStatus(Resources.sentText, true, true);
            }
        } catch (Exception ex) {
            app.clearStatus(Resources.sendingText, true);
            app.showAlert(Resources.genericError, Resources.errorTitle);
            return;
        } finally {
            // busy is reset on every exit, including the early return from the catch block.
            app.busy = false;
        }
    }
}
