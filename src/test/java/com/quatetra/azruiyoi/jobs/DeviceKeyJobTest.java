package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceKeyJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/device_key";

    /**
     * The key lives in AndroidKeyStore, which Robolectric does not provide, and Robolectric's
     * SigningInfo reports no signers, so neither the key nor the app identity can be produced here.
     * The reachable part is the alias gate: only azruiyoi_beta_<uuid4> reaches the key store.
     */
    @Test
    public void onlyBetaUuidAliasesReachTheKeyStore() {
        AppHarness app = new AppHarness();

        DartExecutor.Reply foreign = app.call(CHANNEL, "sign", Map.of("alias", "azruiyoi_beta_not-a-uuid", "payload", "p"));
        assertEquals("DEVICE_KEY_INVALID_ALIAS", foreign.errorCode);
        DartExecutor.Reply missing = app.call(CHANNEL, "ensureKey", Map.of());
        assertEquals("DEVICE_KEY_INVALID_ALIAS", missing.errorCode);

        DartExecutor.Reply valid = app.call(CHANNEL, "ensureKey",
            Map.of("alias", "azruiyoi_beta_123e4567-e89b-42d3-a456-426614174000"));
        assertEquals("DEVICE_KEY_PREPARE_FAILED", valid.errorCode);
    }
}
