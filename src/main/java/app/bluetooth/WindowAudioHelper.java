package app.bluetooth;

import android.app.AppOpsManager;
import android.app.Notification;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.view.WindowInsets;

import com.quatetra.azruiyoi.VoiceCallService;

public abstract class WindowAudioHelper {
    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets systemWindowInsets) {
        builder.setSystemWindowInsets(systemWindowInsets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static WindowInsets.Builder newWindowInsetsBuilderFrom(WindowInsets insets) {
        // Starts from the given insets' values.
        return new WindowInsets.Builder(insets);
    }

    public static int checkUsageStatsOp(AppOpsManager manager, int uid, String packageName) {
        // Returns a mode such as MODE_ERRORED instead of throwing when uid and package do not
        // match.
        return manager.unsafeCheckOpNoThrow("android:get_usage_stats", uid, packageName);
    }

    public static void muteHapticChannels(AudioAttributes.Builder builder) {
        builder.setHapticChannelsMuted(true);
    }

    public static void allowCaptureByAll(AudioAttributes.Builder builder) {
        // 1 is ALLOW_CAPTURE_BY_ALL.
        builder.setAllowedCapturePolicy(1);
    }

    public static void startForegroundCompat(VoiceCallService service, Notification notification, int serviceType) {
        // 1004 is the notification id and must be non-zero. serviceType must be among the types
        // declared for the service in the manifest.
        service.startForeground(1004, notification, serviceType);
    }


}
