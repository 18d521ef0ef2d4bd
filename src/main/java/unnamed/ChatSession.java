/*
 * Represents one chat as a map object that keeps its most recent messages, its last message and a
 * name carrying the latest time and the chat id; addMessage and setLastMessage both copy the
 * message body into description.
 */
package unnamed;

import java.util.Vector;

public final class ChatSession extends MapObject {

    public Vector messages;
    private TimestampedText lastMessage = null;

    public ChatSession(Integer id) {
        // The starting name "Chat ID: <id>" contains no '(', so setLastMessage leaves it
        // unchanged.
        super(id, new StringBuffer().append("Chat ID: ").append(id.toString()).toString(), 8);
        messages = new Vector(10);
    }

    public final void addMessage(TimestampedText text) {
        if (messages == null) {
            messages = new Vector();
        } else if (messages.size() >= 10) {
            messages.removeElement(messages.firstElement());
        }
        messages.addElement(text);
        description = text.body;
    }

    public final void setLastMessage(TimestampedText text) {
        lastMessage = text;
        // Rewrites the text after the last '(': "Name (old time /17)" becomes "Name (<new time>
        // /17)".
        int paren = name.lastIndexOf('(');
        if (paren != -1) {
            name = new StringBuffer().append(name.substring(0, paren)).append("(").append(text.formatTimestamp()).append(" /").append(id).append(")").toString();
        }
        description = text.body;
    }

    public final String getLastMessageText() {
        return lastMessage != null ? lastMessage.body : "";
    }

    public final int getMessageCount() {
        return messages != null ? messages.size() : 0;
    }

    public final String getNameAt(int index) {
        return index < messages.size() && index >= 0 ? ((TimestampedText)messages.elementAt(index)).sender : "";
    }

    public final String getTextAt(int index) {
        return index < messages.size() && index >= 0 ? ((TimestampedText)messages.elementAt(index)).body : "";
    }

    public final String getTimeAt(int index) {
        return index < messages.size() && index >= 0 ? ((TimestampedText)messages.elementAt(index)).formatTimestamp() : "";
    }

    /**
     * Requires setLastMessage to have been called first.
     */
    public final long getLastTime() {
        return lastMessage.timestamp;
    }
}
