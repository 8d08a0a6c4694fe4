/*
 * Immutable pairing of a raw ArrayList with its MessageItem; the fields are final, but the list
 * itself can still change.
 */
package constants;

import java.util.ArrayList;

import valmero.MessageItem;

/**
 * A constant array: its values and the item that holds their type.
 */
public class ArrayValue {
    public final ArrayList value;
    public final MessageItem item;

    public ArrayValue(ArrayList value, MessageItem item) {
        this.value = value;
        this.item = item;
    }
}
