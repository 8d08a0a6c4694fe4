/*
 * Holds one chat message row. Both constructors stamp date and timestamp from the clock and set
 * showAll to 0, and rowId stays 0 until insertMessage sets it.
 */
package app.chat;

public final class ChatMessage {
    public long rowId;
    public String date;
    public long timestamp;
    public int showAll;
    public int type;
    public String text;

    public ChatMessage() {
        this.date = AppUtils.formatDateIso(System.currentTimeMillis());
        this.timestamp = System.currentTimeMillis();
        this.showAll = 0;
    }

    public ChatMessage(int type, String text) {
        this.type = type;
        this.date = AppUtils.formatDateIso(System.currentTimeMillis());
        this.timestamp = System.currentTimeMillis();
        this.text = text;
        this.showAll = 0;
    }
}
