/*
 * Declares nothing beyond ProtoMessage, so it only marks a message's type.
 */
package proto;

import protobuf.ProtoMessage;

public interface PropertyProto extends ProtoMessage {}
