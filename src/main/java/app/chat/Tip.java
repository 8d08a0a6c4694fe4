/*
 * A mutable record of tip strings, with public fields and no behavior.
 */
package app.chat;

/**
 * A simple item holding text values.
 */
public final class Tip {
    public String title;
    /**
     * Defaults to "", so only title can be null.
     */
    public String text = "";
    public String heading = "";
    public String details = "";
}
