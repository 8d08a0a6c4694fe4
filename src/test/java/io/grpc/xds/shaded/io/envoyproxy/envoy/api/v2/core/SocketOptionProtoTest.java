package io.grpc.xds.shaded.io.envoyproxy.envoy.api.v2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import io.grpc.xds.shaded.io.envoyproxy.pgv.validate.Validate;
import org.junit.Test;

public class SocketOptionProtoTest {
    @Test
    public void buildsDescriptorWithItsOptions() {
        SocketOptionProto.registerAllExtensions(ExtensionRegistry.newInstance());
        Descriptors.Descriptor option = SocketOptionProto.getDescriptor().findMessageTypeByName("SocketOption");
        assertEquals("envoy.api.v2.core.SocketOption", option.getFullName());
        assertEquals("value", option.getOneofs().get(0).getName());
        DescriptorProtos.FieldOptions state = option.findFieldByName("state").getOptions();
        assertTrue(state.getExtension(Validate.rules).getEnum().getDefinedOnly());
    }
}
