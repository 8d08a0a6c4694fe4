/*
 * Adds nothing to ProtoMessage; only its type distinguishes these messages.
 */
package proto;

import protobuf.ProtoMessage;

public interface TypeProto extends ProtoMessage {}
