package unnamed;

/*
 * A chat message: who sent it, its text and when, in seconds since 1970.
 */
public final class TimestampedText {
    public String sender;
    public String body;
    public long timestamp;

    public TimestampedText(String sender, String body, long timestamp) {
        this.sender = sender;
        this.body = body;
        this.timestamp = timestamp;
    }

    /**
     * The date and time of the message, such as "24.12.09 18:05".
     */
    public final String formatTimestamp() {
        // The stored value is in seconds since 1970, so the seconds unit is passed to give the
        // formatter its scale.
        return AppUtil.formatDateTime(timestamp, AppUtil.secondsUnit, '.', ':');
    }
}
