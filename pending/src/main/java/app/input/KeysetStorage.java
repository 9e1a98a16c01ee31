package app.input;

import android.content.SharedPreferences;

import app.screen.dispatch.ResultHolder;
import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.a_2;
import com.google.crypto.tink.shaded.protobuf.g_2;
import com.google.crypto.tink.shaded.protobuf.h;
import com.google.crypto.tink.shaded.protobuf.n_2;
import com.google.crypto.tink.shaded.protobuf.t_2;
import crypto.core.KeysetInfoUtil;
import crypto.core.TaggedValue;
import crypto.keyset.MasterCipher;
import crypto.proto.KeysetProto;
import crypto.proto.KeysetSummary;
import crypto.proto.SealedKeyset;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class KeysetStorage {
   public static ResultHolder readKeyset(TaggedValue reader, MasterCipher masterAead, byte[] associatedData) throws IOException, GeneralSecurityException {
      // reader.value must be a ByteArrayInputStream, and it is closed even when parsing fails.
      ByteArrayInputStream stream = (ByteArrayInputStream)reader.value;
      SealedKeyset encrypted;
      try {
         encrypted = SealedKeyset.parseFrom(stream, n_2.a());
      } finally {
         stream.close();
      }

      // An empty ciphertext is rejected before any decryption is tried.
      if (encrypted.encryptedKeyset().size() == 0) {
         throw new GeneralSecurityException("empty keyset");
      } else {
         KeysetProto keyset;
         try {
            keyset = KeysetProto.parseFrom(masterAead.decrypt(encrypted.encryptedKeyset().g(), associatedData), n_2.a());
            // A decrypted keyset with no keys is rejected the same way as an empty ciphertext.
            if (keyset == null || keyset.keyCount() <= 0) {
               throw new GeneralSecurityException("empty keyset");
            }
         } catch (B_2 e) {
            throw new GeneralSecurityException("invalid keyset, corrupted key material");
         }

         return ResultHolder.ofKeyset(keyset);
      }
   }

   public static void writeKeyset(ResultHolder keysetHandle, ResultHolder writer, MasterCipher masterAead, byte[] associatedData) throws IOException, GeneralSecurityException {
      KeysetProto proto = keysetHandle.keyset();
      // Only the ciphertext and a KeysetSummary are stored, never the plain keyset bytes.
      byte[] encryptedKeyset = masterAead.encrypt(proto.e(), associatedData);
      t_2 builder = SealedKeyset.newBuilder();
      g_2 val = h.e(encryptedKeyset, 0, encryptedKeyset.length);
      builder.e();
      SealedKeyset.setEncrypted((SealedKeyset)builder.l, val);
      KeysetSummary info = KeysetInfoUtil.infoOf(proto);
      builder.e();
      SealedKeyset.setInfo((SealedKeyset)builder.l, info);
      a_2 value = (SealedKeyset)builder.b();
      // commit writes synchronously and returns false on failure, which is turned into an
      // IOException.
      boolean ok = ((SharedPreferences.Editor)writer.editor).putString((String)writer.prefKey, BytesEncoder.encode(value.e())).commit();
      if (!ok) {
         throw new IOException("Failed to write to SharedPreferences");
      }
   }
}
