/*
 * Carries one KotlinType in a public final field fixed at construction.
 */
package valmero;

import types.KotlinType;

/**
 * Holds the type of an array constant's items.
 */
public final class MessageItem {
    public final KotlinType type;

    public MessageItem(KotlinType type) {
        this.type = type;
    }
}
