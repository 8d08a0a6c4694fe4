/*
 * One test parses, re-serializes and merges a Record, checking its oneof value case and offset
 * fields after each step.
 */
package app.ads.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordTest {
    @Test
    public void parsesSerializesAndMerges() throws Exception {
        // third_part {value: 5}, start_offset 7, unknown field 9 = 1
        byte[] bytes = {26, 2, 8, 5, 32, 7, 72, 1};
        Record record = Record.PARSER.parseFrom(bytes);
        assertEquals(Record.ValueCase.THIRD_PART, record.getValueCase());
        assertEquals(5L, record.getThirdPart().value_);
        // Re-serializing reproduces the input bytes exactly, the unknown field included, and
        // parsing that output gives an equal Record.
        assertArrayEquals(bytes, record.toByteArray());
        assertEquals(record, Record.PARSER.parseFrom(record.toByteArray()));

        // third_part {value: 9}, end_offset 3
        Record merged = record.toBuilder().mergeFrom(new byte[] {26, 2, 8, 9, 40, 3}).build();
        assertEquals(9L, merged.getThirdPart().value_);
        // startOffset survives from the first record because the merged bytes leave it unset.
        assertEquals(7L, merged.startOffset);
        assertEquals(3L, merged.endOffset);

        // first_part {value: 2.5} replaces the third part
        Record first = merged.toBuilder().mergeFrom(new byte[] {10, 9, 9, 0, 0, 0, 0, 0, 0, 4, 64}).build();
        // Merging the other oneof member switches the value case instead of keeping both.
        assertEquals(Record.ValueCase.FIRST_PART, first.getValueCase());
        assertEquals(2.5, first.getFirstPart().getValue(), 0);
    }
}
