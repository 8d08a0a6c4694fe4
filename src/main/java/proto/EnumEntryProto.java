/*
 * Adds no members to ProtoMessage; it serves only as a distinct type.
 */
package proto;

import protobuf.ProtoMessage;

public interface EnumEntryProto extends ProtoMessage {}
