package app.bluetooth;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.text.PrecomputedText;
import android.text.TextPaint;

import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public abstract class BiometricHelper {
    public static void castAuthenticationResult(Object value) {
        // The cast result is discarded. A value of another type throws ClassCastException.
        BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) value;
    }

    public static void noOp() {
    }

    public static PrecomputedText.Params.Builder newPrecomputedParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildPrecomputedParams(PrecomputedText.Params.Builder builder) {
        // The built Params is not returned.
        builder.build();
    }

    public static BiometricPrompt.Builder newBiometricPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static void setNegativeButton(BiometricPrompt.Builder promptBuilder, CharSequence text, ExecutorService executor, CancelOnClickListener listener) {
        // Clicks are delivered on the given executor to the listener, which cancels its signal.
        promptBuilder.setNegativeButton(text, executor, listener);
    }

    public static BiometricPrompt.CryptoObject newCryptoObject(Cipher cipher) {
        // Wraps the cipher so authentication can be bound to its use.
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder withUnlockedDeviceRequired(KeyGenParameterSpec.Builder builder) {
        // Returns the builder for chaining. setUnlockedDeviceRequired below does the same without
        // returning it.
        return builder.setUnlockedDeviceRequired(true);
    }

    public static void setUnlockedDeviceRequired(KeyGenParameterSpec.Builder builder) {
        builder.setUnlockedDeviceRequired(true);
    }

    public static void addNegativeButton(BiometricPrompt.Builder builder, CharSequence text, ExecutorService executor, CancelOnClickListener listener) {
        builder.setNegativeButton(text, executor, listener);
    }

    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder builder) {
        // Key generation can fail on devices without StrongBox hardware.
        builder.setIsStrongBoxBacked(true);
    }
}
