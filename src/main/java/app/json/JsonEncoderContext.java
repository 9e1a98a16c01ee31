/*
 * Streams Java values as JSON through android.util.JsonWriter. It serves as the field-level
 * EncoderContext handed to object encoders and as the ValueWriter handed to value encoders.
 * writeValue chooses a representation by testing the value in a fixed order, and recurses into
 * arrays, collections and maps. writeField writes the property name and applies the null-skipping
 * rule. Encoders are looked up by exact runtime class in the maps the caller supplies, and the
 * fallback encoder handles anything left over.
 */
package app.json;

import encoders.EncoderContext;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import encoders.ValueWriter;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public final class JsonEncoderContext implements EncoderContext, ValueWriter {
    public final boolean active;
    public final JsonWriter writer;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    /**
     * When true, a null field coming from add or from a map entry is omitted together with its
     * name.
     */
    public final boolean skipNulls;

    public JsonEncoderContext(
            Writer writer, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder, boolean skipNulls) {
        super();
        this.active = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNulls = skipNulls;
    }

    @Override
    public EncoderContext add(FieldDescriptor fieldDescription, Object value) throws IOException {
        String fieldName = fieldDescription.name;
        this.writeField(value, fieldName);
        return this;
    }

    @Override
    public ValueWriter writeString(final String value) throws IOException {
        checkActive();
        writer.value(value);
        return this;
    }

    @Override
    public ValueWriter writeBoolean(final boolean value) throws IOException {
        checkActive();
        writer.value(value);
        return this;
    }

    @Override
    public EncoderContext addLong(FieldDescriptor fieldDescription, long value) throws IOException {
        String fieldName = fieldDescription.name;
        checkActive();
        writer.name(fieldName);
        checkActive();
        writer.value(value);
        return this;
    }

    /**
     * Order matters: Number, arrays, Collection and Map are tested before the encoder maps, so a
     * registered encoder for Integer or a List subclass is never consulted. A top-level or element
     * null is written as JSON null whatever skipNulls says; for example, the list [1, null]
     * becomes [1,null].
     */
    public final JsonEncoderContext writeValue(Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return this;
        } else if (value instanceof Number) {
            writer.value((Number) value);
            return this;
        } else if (value.getClass().isArray()) {
            // A byte array becomes one Base64 string rather than a JSON array of numbers.
            if (value instanceof byte[]) {
                byte[] byteArray = (byte[]) value;
                checkActive();
                writer.value(Base64.encodeToString(byteArray, 2));
                return this;
            }

            writer.beginArray();
            if (value instanceof int[]) {
                for (int elem : (int[]) value) {
                    writer.value(elem);
                }
            } else if (value instanceof long[]) {
                for (long elem : (long[]) value) {
                    checkActive();
                    writer.value(elem);
                }
            } else if (value instanceof double[]) {
                for (double elem : (double[]) value) {
                    writer.value(elem);
                }
            } else if (value instanceof boolean[]) {
                for (boolean elem : (boolean[]) value) {
                    writer.value(elem);
                }
            } else if (value instanceof Number[]) {
                // Boxed Number array.
                for (Number elem : (Number[]) value) {
                    writeValue(elem);
                }
            } else {
                // Boxed Object array.
                for (Object elem : (Object[]) value) {
                    writeValue(elem);
                }
            }
            writer.endArray();
            return this;
        } else if (value instanceof Collection) {
            writer.beginArray();
            for (Object elem : (Collection<Object>) value) {
                writeValue(elem);
            }
            writer.endArray();
            return this;
        } else if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            writer.beginObject();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                try {
                    // Keys must be Strings. For example, the map {1:"a"} throws here, and the
                    // ClassCastException is rethrown as EncodingException naming the key and its
                    // class. Entries written before the bad key remain in the output.
                    String propertyName = (String) entry.getKey();
                    Object propertyValue = entry.getValue();
                    writeField(propertyValue, propertyName);
                } catch (ClassCastException cce) {
                    throw new EncodingException(
                            String.format(
                                    "Only String keys are currently supported in maps, got %s of type %s instead.",
                                    entry.getKey(),
                                    entry.getKey().getClass()),
                            cce);
                }
            }
            writer.endObject();
            return this;
        }

        // Lookup uses the exact class, so a subclass of a registered type does not match. The
        // encoder's fields, added through add and addLong, are wrapped in braces.
        ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(value.getClass());
        if (objectEncoder != null) {
            writer.beginObject();
            objectEncoder.encode(value, this);
            writer.endObject();
            return this;
        }
        // A value encoder writes one bare value with no braces; the builder registers these for
        // String, Boolean and Date.
        ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(value, this);
            return this;
        } else if (value instanceof Enum<?>) {
            String enumValue = ((Enum<?>) value).name();
            checkActive();
            writer.value(enumValue);
            return this;
        }

        // The fallback is also wrapped in braces. With UnsupportedTypeEncoder it throws after the
        // opening brace has been written.
        writer.beginObject();
        fallbackEncoder.encode(value, this);
        writer.endObject();
        return this;
    }

    /**
     * With skipNulls a null value writes nothing at all. Without it, the name is written followed
     * by null. For example, {a:null, b:1} becomes {"b":1} or {"a":null,"b":1} respectively.
     */
    public final JsonEncoderContext writeField(Object value, String name) throws IOException {
        if (skipNulls) {
            if (value == null) {
                return this;
            }
            checkActive();
            writer.name(name);
            writeValue(value);
            return this;
        }

        checkActive();
        writer.name(name);
        if (value == null) {
            writer.nullValue();
            return this;
        }
        writeValue(value);
        return this;
    }

    /**
     * Throws IllegalStateException when active is false; it is called before most name and scalar
     * writes.
     */
    public final void checkActive() {
        if (!active) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
