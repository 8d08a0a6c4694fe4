package valmero;

import java.util.ArrayList;

import constants.ArrayValue;
import types.KotlinType;

public final class WrappedList extends ArrayValue {
    public final KotlinType nameResolver;

    /**
     * The same KotlinType goes to the element item and to the nameResolver field.
     */
    public WrappedList(ArrayList list, KotlinType nameResolver) {
        super(list, new MessageItem(nameResolver));
        this.nameResolver = nameResolver;
    }
}
