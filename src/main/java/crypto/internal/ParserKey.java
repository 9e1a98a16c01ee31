package crypto.internal;

import crypto.util.TypeId;

import java.util.Objects;

/**
 * Where a parser is registered: the serialization class it reads and the type id it serves.
 */
public final class ParserKey {
    public final Class serializationClass;
    public final TypeId typeId;

    public ParserKey(Class serializationClass, TypeId typeId) {
        this.serializationClass = serializationClass;
        this.typeId = typeId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParserKey)) {
            return false;
        }
        ParserKey that = (ParserKey) o;
        return serializationClass.equals(that.serializationClass) && typeId.equals(that.typeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, typeId);
    }
}
