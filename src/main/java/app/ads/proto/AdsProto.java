/*
 * Builds the protobuf file descriptor for the ads messages once, during class initialization, and
 * exposes the descriptors and field accessor tables that DoubleMessage and Payload use for
 * reflection, hashing and builder wiring. The static block first assembles a FileDescriptorProto,
 * then validates it into a FileDescriptor, then picks message types by position and pairs each
 * with accessor names. Every public field is final and set only in that block, so all readers see
 * one shared set.
 */
package app.ads.proto;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.OneofDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Descriptors of the ads messages, built in code from the wire layout the parsers read.
 */
public final class AdsProto {
  /**
   * Has no dependencies; the .app.ads.proto type names used inside Record resolve within this same
   * file.
   */
  public static final Descriptors.FileDescriptor file;
  /** Record's descriptor. */
  public static final Descriptors.Descriptor recordDescriptor;
  /**
   * The names given to this table are only bound to methods when ensureFieldAccessorsInitialized
   * is called with the message and builder classes.
   */
  public static final GeneratedMessageV3.FieldAccessorTable recordFieldAccessorTable;
  public static final Descriptors.Descriptor doubleMessageDescriptor;
  public static final GeneratedMessageV3.FieldAccessorTable doubleMessageFieldAccessorTable;
  public static final Descriptors.Descriptor payloadDescriptor;
  public static final GeneratedMessageV3.FieldAccessorTable payloadFieldAccessorTable;

  static {
    FileDescriptorProto proto = FileDescriptorProto.newBuilder()
        .setName("app/ads/proto/ads.proto")
        .setPackage("app.ads.proto")
        .setSyntax("proto3")
        .addMessageType(DescriptorProto.newBuilder()
            .setName("Record")
            .addField(field("first_part", 1, FieldDescriptorProto.Type.TYPE_MESSAGE)
                .setTypeName(".app.ads.proto.DoubleMessage").setOneofIndex(0))
            .addField(field("second_part", 2, FieldDescriptorProto.Type.TYPE_MESSAGE)
                .setTypeName(".app.ads.proto.Payload").setOneofIndex(0))
            .addField(field("third_part", 3, FieldDescriptorProto.Type.TYPE_MESSAGE)
                .setTypeName(".app.ads.proto.ValueMessage").setOneofIndex(0))
            .addField(field("start_offset", 4, FieldDescriptorProto.Type.TYPE_INT64))
            .addField(field("end_offset", 5, FieldDescriptorProto.Type.TYPE_INT64))
            .addField(field("row_count", 6, FieldDescriptorProto.Type.TYPE_INT64))
            .addField(field("byte_count", 7, FieldDescriptorProto.Type.TYPE_INT64))
            .addOneofDecl(OneofDescriptorProto.newBuilder().setName("value")))
        .addMessageType(single("DoubleMessage", FieldDescriptorProto.Type.TYPE_DOUBLE))
        .addMessageType(single("Payload", FieldDescriptorProto.Type.TYPE_BYTES))
        .addMessageType(single("ValueMessage", FieldDescriptorProto.Type.TYPE_INT64))
        .build();
    try {
      file = Descriptors.FileDescriptor.buildFrom(proto, new Descriptors.FileDescriptor[0]);
    } catch (Descriptors.DescriptorValidationException e) {
      // Throwing here aborts class initialization, so any later use of AdsProto fails with
      // NoClassDefFoundError instead of seeing null descriptors.
      throw new ExceptionInInitializerError(e);
    }
    // Indices follow addMessageType order: 0 Record, 1 DoubleMessage, 2 Payload, 3 ValueMessage;
    // reordering the builder calls shifts them.
    recordDescriptor = file.getMessageTypes().get(0);
    // Accessor names follow field declaration order, then the oneof name.
    recordFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(recordDescriptor, new String[] {
        "FirstPart", "SecondPart", "ThirdPart", "StartOffset", "EndOffset", "RowCount", "ByteCount",
        "Value"});
    doubleMessageDescriptor = file.getMessageTypes().get(1);
    doubleMessageFieldAccessorTable =
        new GeneratedMessageV3.FieldAccessorTable(doubleMessageDescriptor, new String[] {"Value"});
    payloadDescriptor = file.getMessageTypes().get(2);
    payloadFieldAccessorTable =
        new GeneratedMessageV3.FieldAccessorTable(payloadDescriptor, new String[] {"Value"});
  }

  private AdsProto() {}

  /**
   * Every field gets the optional label with the given name, wire number and type; callers add a
   * type name or oneof index where needed.
   */
  private static FieldDescriptorProto.Builder field(String name, int number, FieldDescriptorProto.Type type) {
    return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
        .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL);
  }

  // A message with one field, "value" = 1.
  private static DescriptorProto single(String name, FieldDescriptorProto.Type type) {
    return DescriptorProto.newBuilder().setName(name).addField(field("value", 1, type)).build();
  }
}
