package protobuf;

/**
 * A metadata message that annotations are loaded for.
 */
public interface ProtoMessage {}
