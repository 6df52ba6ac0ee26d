/*
 * Checks TextMessage's protobuf wire round trip and that it drops an unknown field.
 */
package app.proto.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TextMessageTest {

    @Test
    public void parsesAValueAndEncodesItBack() throws Exception {
        byte[] text = "hola ñ".getBytes(StandardCharsets.UTF_8);
        byte[] wire = new byte[text.length + 2];
        // 10 is (1 << 3) | 2, and "hola ñ" is 7 UTF-8 bytes, since ñ takes two.
        wire[0] = 10; // field 1, length-delimited
        wire[1] = (byte) text.length;
        System.arraycopy(text, 0, wire, 2, text.length);

        TextMessage message = TextMessage.parser().parseFrom(wire);

        assertEquals("hola ñ", message.getValue());
        // 9 bytes: the tag, the length and the 7 text bytes.
        assertEquals(wire.length, message.getSerializedSize());
        assertArrayEquals(wire, message.toByteArray());
    }

    @Test
    public void skipsUnknownFieldsAndAnEmptyValueEncodesToNothing() throws Exception {
        // field 2, varint 5: not read, so the message stays empty
        TextMessage message = TextMessage.parser().parseFrom(new byte[]{16, 5});

        assertEquals("", message.getValue());
        // Size 0 shows the unknown field is not kept and an empty string writes no bytes.
        assertEquals(0, message.getSerializedSize());
        assertEquals(0, message.toByteArray().length);
    }
}
