/*
 * Builds the protobuf file descriptor for the SocketOption message once, when the class loads,
 * from an embedded serialized descriptor and three dependency descriptors. It exposes that
 * descriptor, the first message type in it, and a reflection accessor table to the generated
 * message class. The static initializer works in a fixed order: build the file, pick message type
 * 0, build the accessor table, then re-read custom options through an extension registry. Both
 * registerAllExtensions overloads register nothing.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.api.v2.core;

public final class SocketOptionProto {
  /**
   * Package-private so the generated message class in the same package can read it.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_envoy_api_v2_core_SocketOption_descriptor;
  /**
   * Lets reflection reach each field's getters and setters by the camel-case names given below.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_envoy_api_v2_core_SocketOption_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor split into concatenated chunks; it is parsed as binary protobuf, so
    // any hand edit breaks loading.
    java.lang.String[] descriptorData = {
      "\n%envoy/api/v2/core/socket_option.proto\022\021"
          + "envoy.api.v2.core\032\036udpa/annotations/migrat"
          + "e.proto\032\035udpa/annotations/status.proto\032\027va"
          + "lidate/validate.proto\"\206\002\n\014SocketOption\022\023"
          + "\n\013description\030\001 \001(\t\022\r\n\005level\030\002 \001(\003\022\014\n\004na"
          + "me\030\003 \001(\003\022\023\n\tint_value\030\004 \001(\003H\000\022\023\n\tbuf_valu"
          + "e\030\005 \001(\014H\000\022D\n\005state\030\006 \001(\0162+.envoy.api.v2."
          + "core.SocketOption.SocketStateB\010\372B\005\202\001\002\020\001\"F"
          + "\n\013SocketState\022\021\n\rSTATE_PREBIND\020\000\022\017\n\013STATE"
          + "_BOUND\020\001\022\023\n\017STATE_LISTENING\020\002B\014\n\005value\022\003"
          + "\370B\001B\224\001\n\037io.envoyproxy.envoy.api.v2.coreB"
          + "\021SocketOptionProtoP\001Z8github.com/envoypro"
          + "xy/go-control-plane/envoy/api/v2/core\362\230\376\217\005"
          + "\026\022\024envoy.config.core.v3\272\200\310\321\006\002\020\001b\006proto3"
    };
    // Type references are resolved against these dependency descriptors, and calling their
    // getDescriptor forces those classes to initialize first.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          io.grpc.xds.shaded.udpa.annotations.Migrate.getDescriptor(),
          io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor(),
          io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate.getDescriptor(),
        });
    internal_static_envoy_api_v2_core_SocketOption_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Field names must follow field order, then oneof names, or reflective access misroutes.
    internal_static_envoy_api_v2_core_SocketOption_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_envoy_api_v2_core_SocketOption_descriptor,
        new java.lang.String[] { "Description", "Level", "Name", "IntValue", "BufValue", "State", "Value", });
    // Holds the annotation and validation extensions so custom options kept as unknown fields are
    // re-parsed into typed values.
    com.google.protobuf.ExtensionRegistry registry =
        com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(io.grpc.xds.shaded.udpa.annotations.Migrate.fileMigrate);
    registry.add(io.grpc.xds.shaded.udpa.annotations.Status.fileStatus);
    registry.add(io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate.required);
    registry.add(io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate.rules);
    com.google.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
    // These calls only make sure the dependency classes stay initialized.
    io.grpc.xds.shaded.udpa.annotations.Migrate.getDescriptor();
    io.grpc.xds.shaded.udpa.annotations.Status.getDescriptor();
    io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate.getDescriptor();
  }

  /**
   * Holder of statics only, so it is never instantiated.
   */
  private SocketOptionProto() {}

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Delegates to the empty Lite overload, so nothing is added.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
