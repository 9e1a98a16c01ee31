package app.bluetooth;

import android.app.ActivityManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.IBinder;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemApiHelper {
    public static List getProcessExitReasons(ActivityManager manager) {
        // A null package, pid 0 and max 0 ask for every recorded exit of this app's processes,
        // with no count limit.
        return manager.getHistoricalProcessExitReasons((String)null, 0, 0);
    }

    public static void queryIpcSizeBytes() {
        IBinder.getSuggestedMaxIpcSizeBytes();
    }

    public static void setAllowedAuthenticators(BiometricPrompt.Builder builder, int figure) {
        builder.setAllowedAuthenticators(figure);
    }

    public static void setAuthenticationValidityDuration(KeyGenParameterSpec.Builder builder, int type) {
        // Timeout 0 requires authentication for every use of the key.
        builder.setUserAuthenticationParameters(0, type);
    }

    public static void enableLightStatusBars(WindowInsetsController controller) {
        // 8 is APPEARANCE_LIGHT_STATUS_BARS. The mask confines the change to that flag, and value
        // 0 clears it.
        controller.setSystemBarsAppearance(8, 8);
    }

    public static void disableLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void enableLightNavigationBars(WindowInsetsController controller) {
        // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS, with the same mask rule as the status bar calls.
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void disableLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }


}
