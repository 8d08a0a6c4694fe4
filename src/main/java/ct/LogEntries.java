package ct;

import java.util.ArrayList;

public final class LogEntries
{

    /** List of the entries in the log. */
    public final ArrayList<LogEntry> entries;

    /**
     * Starts with an empty, mutable list that callers append entries to.
     */
    public LogEntries() {
        entries = new ArrayList<LogEntry>();
    }
}
