package valmero;

import java.util.ArrayList;

import constants.ArrayValue;
import types.KotlinType;

public final class WrappedList extends ArrayValue {
    public final KotlinType type;

    /**
     * The same KotlinType goes to the element item and to the type field.
     */
    public WrappedList(ArrayList list, KotlinType type) {
        super(list, new MessageItem(type));
        this.type = type;
    }
}
