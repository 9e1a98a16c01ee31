package com.quatetra.azruiyoi.translation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Turns the target-side SentencePiece pieces the decoder produced back into text. create reads a
 * SentencePiece model (the ModelProto in target.spm) and returns a handle to it; decode joins
 * pieces by the model's rules; release drops the handle. Handle 0 is never given out.
 */
public final class SentencePieceDecoder {
    /** Piece types of sentencepiece_model.proto. */
    static final int TYPE_UNKNOWN = 2;
    static final int TYPE_CONTROL = 3;
    static final int TYPE_BYTE = 6;

    private static final AtomicLong nextHandle = new AtomicLong(1L);
    private static final Map<Long, Map<String, Integer>> models = new ConcurrentHashMap<>();

    /** Parses the model's pieces and their types; a model without pieces is refused. */
    public long create(byte[] model) {
        Map<String, Integer> types = new HashMap<>();
        ProtoReader reader = new ProtoReader(model, 0, model.length);
        while (reader.hasMore()) {
            long tag = reader.varint();
            if (tag >>> 3 == 1 && (tag & 7) == 2) {
                readPiece(reader.bytes(), types);
            } else {
                reader.skip((int) (tag & 7));
            }
        }
        if (types.isEmpty()) {
            throw new IllegalArgumentException("SentencePiece model has no pieces");
        }
        long handle = nextHandle.getAndIncrement();
        models.put(handle, types);
        return handle;
    }

    public void release(long handle) {
        models.remove(handle);
    }

    /**
     * Control pieces (such as the end and padding tokens) are dropped, byte pieces (<0xNN>) give
     * their byte, the unknown piece gives " \u2047 ", and the word marker U+2581 becomes a space;
     * the leading space of the first word goes.
     */
    public byte[] decode(long handle, byte[][] pieces) {
        Map<String, Integer> types = models.get(handle);
        if (types == null) {
            throw new IllegalStateException("SentencePiece model released");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] bytes : pieces) {
            String piece = new String(bytes, StandardCharsets.UTF_8);
            Integer type = types.get(piece);
            int kind = type == null ? 1 : type;
            if (kind == TYPE_CONTROL) {
                continue;
            }
            if (kind == TYPE_BYTE && piece.length() == 6 && piece.startsWith("<0x") && piece.endsWith(">")) {
                out.write(Integer.parseInt(piece.substring(3, 5), 16));
                continue;
            }
            String text = kind == TYPE_UNKNOWN ? " \u2047 " : piece.replace('\u2581', ' ');
            byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
            out.write(encoded, 0, encoded.length);
        }
        byte[] result = out.toByteArray();
        if (result.length > 0 && result[0] == ' ') {
            byte[] trimmed = new byte[result.length - 1];
            System.arraycopy(result, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return result;
    }

    private static void readPiece(ProtoReader reader, Map<String, Integer> types) {
        String piece = null;
        int type = 1;
        while (reader.hasMore()) {
            long tag = reader.varint();
            int field = (int) (tag >>> 3);
            if (field == 1 && (tag & 7) == 2) {
                ProtoReader text = reader.bytes();
                piece = new String(text.data, text.position, text.end - text.position, StandardCharsets.UTF_8);
            } else if (field == 3 && (tag & 7) == 0) {
                type = (int) reader.varint();
            } else {
                reader.skip((int) (tag & 7));
            }
        }
        if (piece != null) {
            types.put(piece, type);
        }
    }

    /** Reads the protobuf wire format over a slice of bytes. */
    static final class ProtoReader {
        final byte[] data;
        int position;
        final int end;

        ProtoReader(byte[] data, int position, int end) {
            this.data = data;
            this.position = position;
            this.end = end;
        }

        boolean hasMore() {
            return position < end;
        }

        long varint() {
            long value = 0L;
            for (int shift = 0; shift < 64; shift += 7) {
                if (position >= end) {
                    throw new IllegalArgumentException("Truncated SentencePiece model");
                }
                byte b = data[position++];
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Malformed varint in SentencePiece model");
        }

        ProtoReader bytes() {
            long length = varint();
            if (length < 0 || length > end - position) {
                throw new IllegalArgumentException("Truncated SentencePiece model");
            }
            ProtoReader inner = new ProtoReader(data, position, position + (int) length);
            position += (int) length;
            return inner;
        }

        void skip(int wireType) {
            switch (wireType) {
                case 0: varint(); return;
                case 1: position += 8; break;
                case 2: bytes(); return;
                case 5: position += 4; break;
                default: throw new IllegalArgumentException("Unsupported wire type " + wireType);
            }
            if (position > end) {
                throw new IllegalArgumentException("Truncated SentencePiece model");
            }
        }
    }
}
