package valmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import descriptors.Modality;
import org.junit.Test;
import proto.ModalityProto;
import types.KotlinType;

public class ModalityMapperTest {
    @Test
    public void mapsModalityNamesAndLists() {
        assertEquals(Modality.FINAL, ModalityMapper.mapModality(null));
        for (ModalityProto modality : ModalityProto.values()) {
            assertEquals(modality.name(), ModalityMapper.mapModality(modality).name());
        }
        assertEquals("kotlin.coroutines.experimental.Continuation", ContinuationNames.continuationFqName.toString());
        assertEquals("kotlin.suspend", SuspendNames.suspendFqName.toString());

        KotlinType type = new KotlinType() {};
        ArrayList<Object> list = new ArrayList<Object>();
        WrappedList wrapped = new WrappedList(list, type);
        assertSame(list, wrapped.value);
        assertSame(type, wrapped.item.type);
        assertSame(type, wrapped.type);
    }
}
