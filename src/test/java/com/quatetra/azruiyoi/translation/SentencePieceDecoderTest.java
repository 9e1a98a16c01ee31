package com.quatetra.azruiyoi.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SentencePieceDecoderTest {
    private static void bytesField(ByteArrayOutputStream out, int field, byte[] value) {
        out.write(field << 3 | 2);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] piece(String text, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bytesField(out, 1, text.getBytes(StandardCharsets.UTF_8));
        out.write(2 << 3 | 5); // score, a float the decoder skips
        out.write(new byte[4], 0, 4);
        out.write(3 << 3);
        out.write(type);
        return out.toByteArray();
    }

    private static byte[][] pieces(String... texts) {
        byte[][] result = new byte[texts.length][];
        for (int i = 0; i < texts.length; i++) {
            result[i] = texts[i].getBytes(StandardCharsets.UTF_8);
        }
        return result;
    }

    @Test
    public void decodeJoinsPiecesByTheirModelTypes() {
        ByteArrayOutputStream model = new ByteArrayOutputStream();
        bytesField(model, 1, piece("</s>", 3));
        bytesField(model, 1, piece("<unk>", 2));
        bytesField(model, 1, piece("<0x21>", 6));
        bytesField(model, 1, piece("\u2581Hallo", 1));
        SentencePieceDecoder decoder = new SentencePieceDecoder();
        long handle = decoder.create(model.toByteArray());

        byte[] text = decoder.decode(handle, pieces("\u2581Hallo", "\u2581Welt", "<0x21>", "<unk>", "</s>"));
        assertEquals("Hallo Welt! \u2047 ", new String(text, StandardCharsets.UTF_8));

        decoder.release(handle);
        assertThrows(IllegalStateException.class, () -> decoder.decode(handle, pieces("\u2581Hallo")));
        assertThrows(IllegalArgumentException.class, () -> decoder.create(new byte[0]));
    }
}
