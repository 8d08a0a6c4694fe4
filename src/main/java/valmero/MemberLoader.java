/*
 * Contract for loading annotations of members, with A as the annotation type. Each method takes a
 * proto element plus its context, such as a MemberContainer, NameResolver, CallableKind or
 * parameter index, and returns a list for that element.
 */
package valmero;

import java.util.ArrayList;
import java.util.List;

import metadata.NameResolver;
import proto.EnumEntryProto;
import proto.PropertyProto;
import proto.TypeParameterProto;
import proto.TypeProto;
import proto.ValueParameterProto;
import protobuf.ProtoMessage;

public interface MemberLoader<A> {
   /**
    * Returns a raw ArrayList rather than List<A>, as the enum entry, default value and type
    * parameter methods also do, so callers get no element type.
    */
   ArrayList loadTypeAnnotations(TypeProto type, NameResolver nameResolver);

   List<A> loadCallableAnnotations(MemberContainer container, ProtoMessage message, CallableKind kind);

   /**
    * The index and the proto together identify one parameter of the callable given by message and
    * kind.
    */
   List<A> loadParameterAnnotations(MemberContainer container, ProtoMessage message, CallableKind kind, int index, ValueParameterProto parameter);

   List<A> loadPropertyAnnotations(MemberContainer container, PropertyProto property);

   List loadEnumEntryAnnotations(MemberContainer.ClassContainer container, EnumEntryProto enumEntry);

   ArrayList loadDefaultValues(MemberContainer.ClassContainer container);

   List<A> loadBackingFieldAnnotations(MemberContainer container, PropertyProto property);

   ArrayList loadTypeParameterAnnotations(TypeParameterProto typeParameter, NameResolver nameResolver);

   List<A> loadDelegateAnnotations(MemberContainer container, ProtoMessage message, CallableKind kind);
}
