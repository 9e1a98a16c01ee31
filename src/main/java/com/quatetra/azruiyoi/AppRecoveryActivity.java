/*
 * Launcher-shortcut entry point for two recovery actions, each logged to RecoveryStore as started,
 * success or failed steps. RECOVERY_RESTART stops a fixed list of services and kills the app's
 * other processes. It then relaunches MainActivity, falling back to the app-details settings
 * screen. RECOVERY_APP_INFO, an unknown action or a missing intent opens the app-details screen
 * directly. Both paths end in finishAndRemoveTask, so the activity never stays on screen.
 */
package com.quatetra.azruiyoi;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.bridge2.RecoveryStore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.logging.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.ResultKt;

public final class AppRecoveryActivity extends Activity {
    /**
     * Fully qualified service classes, stopped one by one through explicit component intents
     * during a restart.
     */
    public static final List SERVICE_CLASS_NAMES = CollectionsKt.listOf(new String[]{"com.quatetra.azruiyoi.TaskProtectionService", "com.quatetra.azruiyoi.togetherlisten.PlaybackCaptureService", "com.quatetra.azruiyoi.capability.TogetherPlayCaptureService", "com.ryanheise.audioservice.AudioService"});


    /**
     * Records "started", then opens the system details screen for "package:" plus this app's
     * package. It records "success", or "failed" with "settings_unavailable" if startActivity
     * throws, for example when no activity handles the intent. The finally block closes the task
     * in every case.
     */
    public final void openAppSettings() {
        RecoveryStore recoveryStore = RecoveryStore.instance;
        recoveryStore.saveResult(this, "open_app_info", "started", "launcher_shortcut");
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            recoveryStore.saveResult(this, "open_app_info", "success", "launcher_shortcut");
        } catch (Exception e) {
            recoveryStore.saveResult(this, "open_app_info", "failed", "settings_unavailable");
        } finally {
            finishAndRemoveTask();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String action;
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null) {
            // The switch matches on the hash and then confirms with equals, because different
            // strings can share a hash. A mismatch breaks out to the default app-details path.
            switch (action.hashCode()) {
                case -115589887: // "com.quatetra.azruiyoi.action.RECOVERY_RESTART".hashCode()
                    if (!action.equals("com.quatetra.azruiyoi.action.RECOVERY_RESTART")) {
                        break;
                    }
                    RecoveryStore recoveryStore = RecoveryStore.instance;
                    recoveryStore.saveResult(this, "safe_restart", "started", "launcher_shortcut");
                    // Stop the app's services and kill its other processes before relaunching.
                    for (String serviceClassName : (List<String>) SERVICE_CLASS_NAMES) {
                        // Each stop is guarded separately, so one service throwing, for example
                        // with a SecurityException, does not prevent the others from being
                        // stopped. The failure is discarded.
                        try {
                            Intent component = new Intent().setComponent(new ComponentName(getPackageName(), serviceClassName));
                            stopService(component);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                    }
                    ActivityManager activityManager = null;
                    Object systemService = getSystemService("activity");
                    // If the service is missing or of another type, no processes are killed and
                    // the recorded count stays 0.
                    if (systemService instanceof ActivityManager) {
                        activityManager = (ActivityManager) systemService;
                    }
                    int size = 0;
                    if (activityManager != null) {
                        int applicationUid = getApplicationInfo().uid;
                        int pid = android.os.Process.myPid();
                        Iterable runningAppProcesses = activityManager.getRunningAppProcesses();
                        // A null process list is treated as empty.
                        Iterable processes = runningAppProcesses == null ? EmptyList.INSTANCE : runningAppProcesses;
                        ArrayList<ActivityManager.RunningAppProcessInfo> ownProcesses = new ArrayList<>();
                        for (Object next : processes) {
                            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) next;
                            // A process is kept only if it is not this one, shares the app uid,
                            // and is named either the package itself or the package plus ":". For
                            // example, "com.quatetra.azruiyoi:player" is kept, but
                            // "com.quatetra.azruiyoi.other" is skipped because it lacks the colon.
                            if (runningAppProcessInfo.pid != pid && runningAppProcessInfo.uid == applicationUid) {
                                if (!Intrinsics.areEqual(runningAppProcessInfo.processName, getPackageName())) {
                                    String processName = runningAppProcessInfo.processName;
                                    Intrinsics.checkNotNullExpressionValue(processName, "processName");
                                    if (!StringsKt.startsWith(processName, getPackageName() + ":", false)) {
                                        continue;
                                    }
                                }
                                ownProcesses.add(runningAppProcessInfo);
                            }
                        }
                        // Matching processes are collected first and killed afterwards, each kill
                        // guarded so a failure does not stop the rest.
                        for (ActivityManager.RunningAppProcessInfo ownProcess : ownProcesses) {
                            try {
                                android.os.Process.killProcess(ownProcess.pid);
                            } catch (Throwable th2) {
                                ResultKt.createFailure(th2);
                            }
                        }
                        // Counts processes targeted, not kills confirmed.
                        size = ownProcesses.size();
                    }
                    recoveryStore.saveResult(this, "safe_restart", "success", LogFormatter.formatCount(size, "processes="));
                    try {
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.addFlags(335577088);
                        startActivity(mainIntent);
                    } catch (Exception e) {
                        recoveryStore.saveResult(this, "safe_restart", "fallback_app_info", "main_activity_unavailable");
                        openAppSettings();
                    } finally {
                        finishAndRemoveTask();
                    }
                    return;
                case -2049179814: // "com.quatetra.azruiyoi.action.RECOVERY_APP_INFO".hashCode()
                    if (action.equals("com.quatetra.azruiyoi.action.RECOVERY_APP_INFO")) {
                        openAppSettings();
                        return;
                    }
                    break;
            }
        }
        // Reached for a null intent or action, an unknown action, or a hash match whose string
        // differs.
        openAppSettings();
    }
}
