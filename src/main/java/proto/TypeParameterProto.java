/*
 * An empty subtype of ProtoMessage, used purely to tell messages apart by type.
 */
package proto;

import protobuf.ProtoMessage;

public interface TypeParameterProto extends ProtoMessage {}
