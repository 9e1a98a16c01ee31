/*
 * Converts key entries to and from serialized KeyDataProto bytes through the shared
 * SerializationRegistry. Parsing wraps the proto with the type id taken from its type URL and
 * hands it to the registry only when a parser is registered for that type. Serializing either
 * reuses the serialization an OpaqueKey already holds or asks the registry to produce one.
 */
package app.input;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import crypto.core.KeyEntry;
import crypto.internal.OpaqueKey;
import crypto.internal.ParserKey;
import crypto.internal.RegistryState;
import crypto.internal.SerializationRegistry;
import crypto.internal.SerializedKey;
import crypto.internal.TypeUrls;
import crypto.proto.KeyDataProto;
import crypto.util.TypeId;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class KeysetSerializer {
   public static KeyEntry parseKey(byte[] bytes) throws GeneralSecurityException {
      KeyDataProto keysetProto;
      try {
         keysetProto = KeyDataProto.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
      } catch (IOException e) {
         // Malformed bytes surface as GeneralSecurityException, so callers handle a single checked
         // exception type for both bad input and registry failures.
         throw new GeneralSecurityException("Failed to parse proto", e);
      }

      SerializationRegistry registry = SerializationRegistry.instance;
      TypeId typeId;
      SerializedKey serialized = new SerializedKey(keysetProto, typeId = TypeUrls.toTypeId(keysetProto.typeUrl()));
      RegistryState state = (RegistryState)registry.current.get();
      ParserKey parserKey = new ParserKey(SerializedKey.class, typeId);
      // Keys without a registered parser are kept in their serialized form.
      if (!state.parsers.containsKey(parserKey)) {
         return new OpaqueKey(serialized);
      }

      return registry.parse(serialized);
   }

   public static byte[] serializeKey(KeyEntry key) throws GeneralSecurityException {
      if (key instanceof OpaqueKey) {
         // OpaqueKey values bypass the registry, so keys that were parsed without a registered
         // parser can still be written back.
         return ((OpaqueKey)key).serialization.proto.e();
      } else {
         SerializedKey serialized = (SerializedKey)SerializationRegistry.instance.serialize(key);
         return serialized.proto.e();
      }
   }
}
