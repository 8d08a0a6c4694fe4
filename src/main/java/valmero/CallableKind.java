/*
 * Four callable kinds that the MemberLoader and MemberVisitor methods take as context.
 */
package valmero;

public enum CallableKind {
    FUNCTION,
    PROPERTY,
    PROPERTY_GETTER,
    PROPERTY_SETTER
}
