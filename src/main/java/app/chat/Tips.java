package app.chat;

import java.util.ArrayList;

/**
 * Holds a static list of items.
 */
public final class Tips {
    /**
     * Static and shared process-wide; null until assigned.
     */
    public static ArrayList<Tip> items;
}
