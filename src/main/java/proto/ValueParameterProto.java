/*
 * Declares no members of its own beyond those of ProtoMessage.
 */
package proto;

import protobuf.ProtoMessage;

public interface ValueParameterProto extends ProtoMessage {}
