package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.InstalledApp;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceKeyJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/device_key";

    /** The app's identity names its signing certificate; a beta alias's key signs what its public key verifies. */
    @Test
    public void theDeviceKeySignsWhatItsPublicKeyVerifies() throws Exception {
        AppHarness app = new AppHarness();
        Map<?, ?> identity = (Map<?, ?>) app.call(CHANNEL, "getAppIdentity", null).value;
        assertEquals("com.quatetra.azruiyoi", identity.get("packageName"));
        assertEquals(InstalledApp.CERTIFICATE_SHA256, identity.get("signingCertificateSha256"));

        String alias = "azruiyoi_beta_123e4567-e89b-42d3-a456-426614174000";
        Map<?, ?> key = (Map<?, ?>) app.call(CHANNEL, "ensureKey", Map.of("alias", alias)).value;
        assertEquals("ECDSA_P256_SHA256", key.get("algorithm"));
        assertEquals(key, app.call(CHANNEL, "ensureKey", Map.of("alias", alias)).value);
        byte[] payload = "challenge".getBytes("UTF-8");
        DartExecutor.Reply signed = app.call(CHANNEL, "sign", Map.of("alias", alias, "payload", Base64.getEncoder().encodeToString(payload)));

        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(
            new X509EncodedKeySpec(Base64.getDecoder().decode((String) key.get("publicKey"))));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(publicKey);
        verifier.update(payload);
        assertTrue(verifier.verify(Base64.getDecoder().decode((String) signed.value)));
    }

    /** Only azruiyoi_beta_<uuid4> reaches the key store, and sign never creates a key. */
    @Test
    public void onlyBetaUuidAliasesWithAKeySign() {
        AppHarness app = new AppHarness();

        DartExecutor.Reply foreign = app.call(CHANNEL, "sign", Map.of("alias", "azruiyoi_beta_not-a-uuid", "payload", "p"));
        assertEquals("DEVICE_KEY_INVALID_ALIAS", foreign.errorCode);
        DartExecutor.Reply missing = app.call(CHANNEL, "ensureKey", Map.of());
        assertEquals("DEVICE_KEY_INVALID_ALIAS", missing.errorCode);

        DartExecutor.Reply keyless = app.call(CHANNEL, "sign",
            Map.of("alias", "azruiyoi_beta_00000000-0000-4000-8000-000000000000", "payload", "cA=="));
        assertEquals("DEVICE_KEY_SIGN_FAILED", keyless.errorCode);
    }
}
