/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package ct;

public final class SctParseException extends Exception
{
    public SctParseException(String message) {
        super(message);
    }

    public SctParseException(Exception parent) {
        super(parent);
    }
}
