package app.chat;

/**
 * A simple item holding text values.
 */
public final class ChatItem {
    public String title;
    /**
     * Defaults to "", so only title can be null.
     */
    public String summary = "";
    public String body = "";
    public String note = "";
}
