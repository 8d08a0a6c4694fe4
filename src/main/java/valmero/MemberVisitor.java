/*
 * Adds two visit methods to MemberLoader that return a C. Both take a PropertyProto and an
 * expected KotlinType.
 */
package valmero;

import proto.PropertyProto;
import types.KotlinType;

public interface MemberVisitor<A, C> extends MemberLoader<A> {
   C visitFunction(MemberContainer container, PropertyProto property, KotlinType expectedType);

   C visitProperty(MemberContainer container, PropertyProto property, KotlinType expectedType);
}
