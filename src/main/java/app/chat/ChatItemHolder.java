package app.chat;

import java.util.ArrayList;

/**
 * Holds a static list of items.
 */
public final class ChatItemHolder {
    /**
     * Static and shared process-wide; null until assigned.
     */
    public static ArrayList<ChatItem> items;
}
