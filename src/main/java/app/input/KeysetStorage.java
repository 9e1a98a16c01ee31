/*
 * Reads and writes a Tink keyset that is stored encrypted under a master cipher. Reading parses an
 * EncryptedKeyset from the reader's byte stream, decrypts it with the given associated data and
 * parses the plaintext Keyset. Writing encrypts the keyset bytes, packs them with a KeysetInfo and
 * commits the encoded message under the writer's preference key.
 */
package app.input;

import android.content.SharedPreferences;

import app.screen.dispatch.ResultHolder;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.proto.EncryptedKeyset;
import crypto.core.KeysetInfoUtil;
import crypto.core.TaggedValue;
import crypto.keyset.MasterCipher;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.KeysetInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class KeysetStorage {
   public static ResultHolder readKeyset(TaggedValue reader, MasterCipher masterAead, byte[] associatedData) throws IOException, GeneralSecurityException {
      ByteArrayInputStream stream = (ByteArrayInputStream)reader.value;
      EncryptedKeyset encrypted;
      try {
         encrypted = EncryptedKeyset.parseFrom(stream, ExtensionRegistryLite.getEmptyRegistry());
      } finally {
         // The stream is closed even when parsing fails.
         stream.close();
      }

      // An empty ciphertext is rejected before any decryption is attempted.
      if (encrypted.getEncryptedKeyset().size() == 0) {
         throw new GeneralSecurityException("empty keyset");
      } else {
         Keyset keyset;
         try {
            keyset = Keyset.parseFrom(masterAead.decrypt(encrypted.getEncryptedKeyset().toByteArray(), associatedData), ExtensionRegistryLite.getEmptyRegistry());
            // A keyset that decrypts but holds zero keys is refused in the same way as an empty
            // ciphertext.
            if (keyset == null || keyset.getKeyCount() <= 0) {
               throw new GeneralSecurityException("empty keyset");
            }
         } catch (InvalidProtocolBufferException e) {
            // A parse failure of the decrypted bytes becomes a corrupted-material error, and the
            // original exception is not attached as its cause.
            throw new GeneralSecurityException("invalid keyset, corrupted key material");
         }

         return ResultHolder.ofKeyset(keyset);
      }
   }

   public static void writeKeyset(ResultHolder keysetHandle, ResultHolder writer, MasterCipher masterAead, byte[] associatedData) throws IOException, GeneralSecurityException {
      Keyset proto = keysetHandle.keyset();
      byte[] encryptedKeyset = masterAead.encrypt(proto.toByteArray(), associatedData);
      EncryptedKeyset.Builder builder = EncryptedKeyset.newBuilder();
      ByteString val = ByteString.copyFrom(encryptedKeyset, 0, encryptedKeyset.length);
      builder.setEncryptedKeyset(val);
      // The KeysetInfo is stored beside the ciphertext, outside the encrypted bytes.
      KeysetInfo info = KeysetInfoUtil.infoOf(proto);
      builder.setKeysetInfo(info);
      MessageLite value = builder.build();
      // commit writes synchronously and returns false on failure; that false becomes an
      // IOException, so callers never go on as if an unsaved keyset had been saved.
      boolean ok = ((SharedPreferences.Editor)writer.editor).putString((String)writer.prefKey, BytesEncoder.encode(value.toByteArray())).commit();
      if (!ok) {
         throw new IOException("Failed to write to SharedPreferences");
      }
   }
}
