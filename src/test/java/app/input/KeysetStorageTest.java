package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.screen.dispatch.ResultHolder;

import com.google.crypto.tink.proto.EncryptedKeyset;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.crypto.tink.subtle.Hex;

import crypto.core.TaggedValue;
import crypto.keyset.MasterCipher;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeysetStorageTest {

    private static MasterCipher cipher(byte[] key) throws GeneralSecurityException {
        AesGcmJce aead = new AesGcmJce(key);
        return new MasterCipher() {
            @Override
            public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
                return aead.encrypt(plaintext, associatedData);
            }

            @Override
            public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
                return aead.decrypt(ciphertext, associatedData);
            }
        };
    }

    private static TaggedValue reader(byte[] bytes) {
        return new TaggedValue(0, new ByteArrayInputStream(bytes));
    }

    @Test
    public void aKeysetWrittenToPreferencesReadsBack() throws Exception {
        Keyset keyset = Keyset.newBuilder().setPrimaryKeyId(42).addKey(Keyset.Key.newBuilder()
                .setKeyId(42).setStatus(KeyStatusType.ENABLED).setOutputPrefixType(OutputPrefixType.RAW)
                .setKeyData(KeyData.newBuilder()
                        .setTypeUrl("type.googleapis.com/google.crypto.tink.AesCmacPrfKey")
                        .setValue(ByteString.copyFrom(new byte[] {1, 2, 3}))
                        .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC))).build();
        MasterCipher master = cipher(new byte[16]);
        byte[] ad = "ad".getBytes();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("keys", Context.MODE_PRIVATE);

        KeysetStorage.writeKeyset(ResultHolder.ofKeyset(keyset), new ResultHolder(prefs.edit(), "k"), master, ad);
        byte[] stored = Hex.decode(prefs.getString("k", null));
        EncryptedKeyset sealed = EncryptedKeyset.parseFrom(stored, ExtensionRegistryLite.getEmptyRegistry());
        // Only the summary is stored in the clear.
        assertEquals(42, sealed.getKeysetInfo().getKeyInfo(0).getKeyId());
        assertEquals(keyset, KeysetStorage.readKeyset(reader(stored), master, ad).keyset());

        // Another master key or other associated data cannot open it.
        for (MasterCipher other : new MasterCipher[] {cipher(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}), master}) {
            try {
                KeysetStorage.readKeyset(reader(stored), other, other == master ? "x".getBytes() : ad);
                fail();
            } catch (GeneralSecurityException expected) {
            }
        }
    }

    @Test
    public void emptyKeysetsAreRejected() throws Exception {
        MasterCipher master = cipher(new byte[16]);
        try {
            KeysetStorage.readKeyset(reader(EncryptedKeyset.getDefaultInstance().toByteArray()), master, null);
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("empty keyset", e.getMessage());
        }
        byte[] noKeys = EncryptedKeyset.newBuilder().setEncryptedKeyset(ByteString.copyFrom(
                master.encrypt(Keyset.getDefaultInstance().toByteArray(), null))).build().toByteArray();
        try {
            KeysetStorage.readKeyset(reader(noKeys), master, null);
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals("empty keyset", e.getMessage());
        }
    }
}
