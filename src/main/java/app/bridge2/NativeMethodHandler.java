/*
 * Routes Flutter method-channel calls to Android platform work. One class serves several channels:
 * the handlerId given at construction picks which group of method names an instance answers, and
 * an unknown name in any group gets notImplemented. Each call is answered once through its
 * MethodChannel.Result, in one of three ways: directly, from a background task that is handed the
 * result, or later from an activity callback after the result is parked in a field of MainActivity
 * or of a helper such as the photo picker or camera launcher. Those parked results also act as
 * busy flags, so a second request while one is pending gets REQUEST_IN_PROGRESS. The catch blocks
 * around each launch clear the parked result again before replying with an error.
 */
package app.bridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.app.ActivityCompat;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quatetra.azruiyoi.AppRecoveryActivity;
import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.TaskProtectionService;

import app.channel.TaskRunnable;
import app.diagnostics.DiagnosticsCallback;
import app.input.AppRestrictionStore;
import app.monitor.AppRestrictionSync;


import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handler shared by several method channels, with handlerId selecting the group. Groups 0 to 6
 * each have a case, and any other id falls to the task-protection group in the default branch.
 */
public final class NativeMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Fixed at construction. Picks the switch branch in onMethodCall for every call this instance
     * receives.
     */
    public final int handlerId;
    /**
     * Used as the Context for intents, permissions and file paths, and as the holder of pending
     * results and diagnostic state that callbacks elsewhere complete.
     */
    public final MainActivity activity;

    public NativeMethodHandler(MainActivity mainActivity, int id) {
        this.handlerId = id;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String str;
        switch (this.handlerId) {
            case 0: {
                MainActivity mainActivity = this.activity;
                str = call.method;
                // Any method name that matches no case breaks out of this block to the
                // notImplemented call after it. The hash picks a candidate case and equals
                // confirms it, so a name that only shares a hash also ends there.
                unknownMethod:
                {
                    if (str != null) {
                        switch (str.hashCode()) {
                            case -1434341789:
                                if (!str.equals("getAvailableStorageBytes")) {
                                    break unknownMethod;
                                }
                                // Replies with a long: the free bytes available to the app on the
                                // filesystem holding its files directory, not the whole device.
                                result.success(new StatFs(mainActivity.getFilesDir().getAbsolutePath()).getAvailableBytes());
                                return;
                            case -908027852:
                                if (!str.equals("showLockscreen")) {
                                    break unknownMethod;
                                }
                                // Leaves the switch without returning, so control reaches the
                                // lock-screen code shared with clearLockscreen below.
                                break;
                            case -715156649:
                                if (!str.equals("openMicrophoneSettings")) {
                                    break unknownMethod;
                                }
                                try {
                                    // Opens the app's system details page, where the user can
                                    // change permissions such as the microphone. Replies true if
                                    // the activity started and false if the start threw, for
                                    // example when no activity handles the action.
                                    mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                            Uri.parse("package:" + mainActivity.getPackageName())));
                                    result.success(Boolean.TRUE);
                                } catch (Exception exception) {
                                    result.success(Boolean.FALSE);
                                }
                                return;
                            case -669775719: {
                                if (!str.equals("readVoiceWaveform")) {
                                    break unknownMethod;
                                }
                                final Context applicationContext2 = mainActivity.getApplicationContext();
                                final String str2 = (String) call.argument("path");
                                // No reply is sent here. The path (possibly null), application
                                // context and result go to a TaskRunnable of variant 13 on the
                                // waveform executor, so the reply comes from that task off the
                                // main thread.
                                WaveformExtractor.executor.execute(new TaskRunnable(str2, applicationContext2, result, 13));
                                return;
                            }
                            case -499988725:
                                if (!str.equals("requestBluetoothConnect")) {
                                    break unknownMethod;
                                }
                                // Before Android 12 (S), BLUETOOTH_CONNECT is not a runtime
                                // permission, so there is nothing to ask for and the answer is
                                // true.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                    result.success(Boolean.TRUE);
                                    return;
                                }
                                // 0 is PERMISSION_GRANTED, so an already granted permission is
                                // answered immediately without a dialog.
                                if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.BLUETOOTH_CONNECT") == 0) {
                                    result.success(Boolean.TRUE);
                                    return;
                                }
                                // Only one permission request can be parked at a time. A second
                                // caller is rejected rather than overwriting the first caller's
                                // result.
                                if (mainActivity.pendingPermissionResult != null) {
                                    result.error("REQUEST_IN_PROGRESS", "蓝牙权限请求正在进行", null);
                                    return;
                                }
                                // The result is stored before the request so the permission
                                // callback, which receives request code 4102, can find and
                                // complete it.
                                mainActivity.pendingPermissionResult = result;
                                ActivityCompat.requestPermissions(mainActivity, new String[] { "android.permission.BLUETOOTH_CONNECT" }, 4102);
                                return;
                            case 1022529412:
                                if (!str.equals("clearLockscreen")) {
                                    break unknownMethod;
                                }
                                break;
                            case 1721930615:
                                if (!str.equals("microphoneCanRequestAgain")) {
                                    break unknownMethod;
                                }
                                // Replies with the platform's rationale flag. It is false both
                                // when the permission was never requested and when the user has
                                // blocked further prompts, so the two cases are not told apart
                                // here.
                                result.success(ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, "android.permission.RECORD_AUDIO"));
                                return;
                            default:
                                break unknownMethod;
                        }
                        // Shared by showLockscreen and clearLockscreen.
                        mainActivity.applyLockScreenFlags(str.equals("showLockscreen"));
                        // Detaches the overlay from its parent only if that parent is a ViewGroup.
                        // The field is nulled in either case, so a repeated call finds null and
                        // skips straight to the reply.
                        View view = mainActivity.overlayLayout;
                        if (view != null) {
                            ViewParent parent = view.getParent();
                            ViewGroup viewGroup2;
                            if (parent instanceof ViewGroup) {
                                viewGroup2 = (ViewGroup) parent;
                            } else {
                                viewGroup2 = null;
                            }
                            if (viewGroup2 != null) {
                                viewGroup2.removeView(view);
                            }
                            mainActivity.overlayLayout = null;
                        }
                        // Replies with null once the flags are applied and any overlay is gone.
                        result.success(null);
                        return;
                    }
                }
                result.notImplemented();
                return;
            }

            case 1: {
                // Image-only media type, shared by both the multi-image and the single-image
                // picker requests below.
                ActivityResultContracts.PickVisualMedia.VisualMediaType pickVisualMedia = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
                MainActivity mainActivity8 = this.activity;
                str = call.method;

                if (Intrinsics.areEqual(str, "pickImages")) {
                    ActivityState activityStateA = mainActivity8.getPhotoPickerHandler();
                    Integer argument = (Integer) call.argument("maxImages");
                    // A missing maxImages argument means 9.
                    int integer = argument != null ? argument.intValue() : 9;
                    Activity pickerActivity = activityStateA.activity;
                    // A non-null holder means a multi-image pick is already waiting for its
                    // activity result.
                    if (activityStateA.holder != null) {
                        result.error("REQUEST_IN_PROGRESS", "照片选择器正在打开", null);

                    } else {
                        int maxImageLimit = 30;
                        // Clamps the requested count into 1..30. For example, 0 becomes 1, 50
                        // becomes 30 and 9 stays 9.
                        int coercedMaxImages = RangesKt.coerceIn(integer, 1, maxImageLimit);
                        // The clamped limit is kept in retryCount and the pending result in
                        // holder. Both are set before launching, so the picker's result handler
                        // has them when it runs.
                        activityStateA.retryCount = coercedMaxImages;
                        activityStateA.holder = result;

                        try {
                            PickVisualMediaRequest pickVisualMediaRequest = PickVisualMediaRequestKt.PickVisualMediaRequest(pickVisualMedia);

                            // A limit of exactly 1 uses the single-item contract, because
                            // PickMultipleVisualMedia rejects a maximum below 2.
                            Intent request = (coercedMaxImages == 1)
                                    ? new ActivityResultContracts.PickVisualMedia().createIntent(pickerActivity, pickVisualMediaRequest)
                                    : new ActivityResultContracts.PickMultipleVisualMedia(coercedMaxImages).createIntent(pickerActivity, pickVisualMediaRequest);
                            int requestCode = 57291;
                            // The picker's activity result comes back to the picker activity under
                            // request code 57291.
                            pickerActivity.startActivityForResult(request, requestCode);
                        } catch (Exception exception) {
                            // Launch failed, so the reservation is released; otherwise every later
                            // pickImages call would be refused as in progress.
                            activityStateA.holder = null;
                            result.error("PHOTO_PICKER_UNAVAILABLE", "暂时无法打开照片选择器", null);
                        }
                    }
                } else if (Intrinsics.areEqual(str, "releaseImages")) {
                    ActivityState activityStateA2 = mainActivity8.getPhotoPickerHandler();
                    // A missing paths list becomes an empty list, so the import task always
                    // receives a list.
                    List paths = (List) call.argument("paths");
                    if (paths == null) {
                        paths = EmptyList.INSTANCE;
                    }
                    // The import runs on a new thread and is handed the result, so the reply comes
                    // from that task.
                    new Thread(new ImageImportTask(activityStateA2, paths, result)).start();
                } else if (!Intrinsics.areEqual(str, "pickImage") && !Intrinsics.areEqual(str, "takePhoto")) {
                    result.notImplemented();
                } else if (Intrinsics.areEqual(str, "takePhoto")) {
                    CameraLauncher launcher2 = mainActivity8.getCaptureHandler();
                    Activity activity = launcher2.activity;
                    // A pending camera result means a capture is already underway through this
                    // launcher.
                    if (launcher2.pendingResult != null) {
                        result.error("REQUEST_IN_PROGRESS", "相机正在打开", null);

                    } else {
                        CameraBridge instance = CameraBridge.instance;
                        CameraController cameraSession = CameraBridge.cameraSession;
                        boolean authorizedDeferredCamera;
                        // The camera counts as busy if the in-app camera session has its preview
                        // on, that session holds a pending result, or the bridge has a pending
                        // request. In any of these cases the call is refused with
                        // CAMERA_UNAVAILABLE.
                        if (cameraSession != null && cameraSession.previewEnabled) {
                            authorizedDeferredCamera = true;
                        } else {
                            CameraController currentSession = CameraBridge.cameraSession;
                            authorizedDeferredCamera = (currentSession != null && currentSession.pendingResult != null)
                                    || CameraBridge.pendingRequest != null;
                        }
                        if (authorizedDeferredCamera) {
                            result.error("CAMERA_UNAVAILABLE", "未找到可用相机", null);

                        } else {
                            // Reserves the launcher and marks capture in progress before asking
                            // for permission, so the permission callback can carry the stored
                            // result forward.
                            launcher2.pendingResult = result;
                            CameraLauncher.cameraInProgress = true;

                            // Non-zero means not granted. The request uses code 7315, and with
                            // permission already held the launcher starts at once.
                            if (activity.checkSelfPermission("android.permission.CAMERA") != 0) {

                                try {
                                    String[] strArr = new String[1];

                                    strArr[0] = "android.permission.CAMERA";
                                    ActivityCompat.requestPermissions(activity, strArr, 7315);

                                } catch (RuntimeException e) {

                                    // requestPermissions threw, so the reservation is undone in
                                    // full: the stored result and in-progress flag are cleared,
                                    // any photo file is deleted and forgotten, and the stored
                                    // result gets the error.
                                    MethodChannel.Result methodResult = launcher2.pendingResult;
                                    launcher2.pendingResult = null;
                                    CameraLauncher.cameraInProgress = false;
                                    File file = launcher2.photoFile;
                                    if (file != null) {
                                        file.delete();
                                    }
                                    launcher2.photoFile = null;
                                    if (methodResult != null) {
                                        methodResult.error("CAMERA_UNAVAILABLE", "未找到可用相机", null);
                                    }
                                }
                            } else {
                                launcher2.launch();
                            }
                        }
                    }
                } else if (mainActivity8.pendingPickResult != null) {
                    result.error("REQUEST_IN_PROGRESS", "照片选择器正在打开", null);

                } else {
                    mainActivity8.pendingPickResult = result;
                    // Only an explicit Boolean.TRUE turns this on. A missing or non-boolean
                    // returnMetadata counts as false.
                    mainActivity8.pendingPickReturnsPath = Intrinsics.areEqual(call.argument("returnMetadata"), Boolean.TRUE);

                    try {
                        ActivityResultContracts.PickVisualMedia photoPickerBuilder = new ActivityResultContracts.PickVisualMedia();
                        PickVisualMediaRequest pickerRequest = PickVisualMediaRequestKt.PickVisualMediaRequest(pickVisualMedia);

                        Intent pickImageIntent = photoPickerBuilder.createIntent(mainActivity8, pickerRequest);
                        // The activity receives the single pick under request code 4103 and
                        // replies through pendingPickResult.
                        mainActivity8.startActivityForResult(pickImageIntent, 4103);
                    } catch (Exception exception) {
                        // Both fields are reset so the next pickImage is not blocked and does not
                        // inherit the metadata flag.
                        mainActivity8.pendingPickResult = null;
                        mainActivity8.pendingPickReturnsPath = false;
                        result.error("PHOTO_PICKER_UNAVAILABLE",
                                "暂时无法打开照片选择器", null);
                    }
                }
                return;
            }

            case 2: {
                MainActivity mainActivity7 = this.activity;
                if (!Intrinsics.areEqual(call.method, "saveBackup")) {
                    result.notImplemented();

                } else if (mainActivity7.pendingCaptureResult != null) {
                    result.error("REQUEST_IN_PROGRESS", "已有备份正在保存", null);

                } else {
                    String sourcePath = (String) call.argument("sourcePath");
                    String suggestedName = (String) call.argument("suggestedName");
                    if (suggestedName == null) {
                        // A missing suggestedName falls back to a fixed default file name.
                        suggestedName = "Azruiyoi.azbackup";
                    }

                    boolean withinAllowedDirectory = false;

                    try {
                        if (sourcePath == null) {
                            // A null sourcePath is turned into an exception, so it ends in the
                            // same BACKUP_SOURCE_INVALID reply as any other bad source.
                            throw new IllegalArgumentException("Required value was null.");

                        }
                        File sourceFile = new File(sourcePath);
                        // Canonicalising resolves ".." and symbolic links before the directory
                        // check. For example, files/../shared_prefs/x resolves outside the files
                        // directory and is refused.
                        File resolvedSource = sourceFile.getCanonicalFile();
                        List<File> allowedDirs = CollectionsKt.listOf(new File[] {
                                mainActivity7.getFilesDir().getCanonicalFile(),
                                mainActivity7.getCacheDir().getCanonicalFile()
                        });
                        Iterator allowedDirIterator;

                        // Only files inside the app's files or cache directory may be exported.
                        if (sourceFile.isFile() && !allowedDirs.isEmpty()) {
                            allowedDirIterator = allowedDirs.iterator();
                            File allowedDir;
                            while (allowedDirIterator.hasNext()) {
                                allowedDir = (File) allowedDirIterator.next();
                                if (Intrinsics.areEqual(resolvedSource.getPath(), allowedDir.getPath())) {
                                    withinAllowedDirectory = true;
                                    break;
                                }

                                String filePath = resolvedSource.getPath();
                                // Adding the separator stops a sibling with a longer name from
                                // matching. With files directory /d/files, the path /d/files/b.bak
                                // matches the prefix /d/files/, but /d/filesX/b.bak does not.
                                if (StringsKt.startsWith(filePath, allowedDir.getPath() + File.separator, false)) {
                                    withinAllowedDirectory = true;
                                    break;
                                }
                            }
                        }

                        if (!withinAllowedDirectory) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }

                        // The result and the resolved file are parked for the document-creation
                        // callback under request code 4105, which writes the chosen document.
                        mainActivity7.pendingCaptureResult = result;
                        mainActivity7.pendingCaptureFile = resolvedSource;
                        // Asks the system to let the user pick where to create an openable
                        // document of the backup MIME type, with the suggested name as the default
                        // title.
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/vnd.azruiyoi.backup");
                        intent.putExtra("android.intent.extra.TITLE", suggestedName);
                        mainActivity7.startActivityForResult(intent, 4105);

                    } catch (Exception exception) {
                        // Clears both parked fields, whether the failure came from validation or
                        // from the launch, so later saves are not blocked.
                        mainActivity7.pendingCaptureResult = null;
                        mainActivity7.pendingCaptureFile = null;
                        result.error("BACKUP_SOURCE_INVALID", "待保存的备份不可用", null);

                    }
                }
                return;
            }
            case 3: {
                MainActivity mainActivity6 = this.activity;
                DiagnosticExporter deferredDiagnosticsPlatformHandler = mainActivity6.getActivityHelper();

                // Only names in the exporter's allowedMethods set are served. Everything else is
                // notImplemented.
                if (!DiagnosticExporter.allowedMethods.contains(call.method)) {
                    result.notImplemented();

                } else {
                    // The call, exporter and result go to a TaskRunnable of variant 8 on the
                    // exporter's worker, which sends the reply off the main thread.
                    DiagnosticExporter.worker.execute(
                            new TaskRunnable(call, deferredDiagnosticsPlatformHandler, result, 8));
                }
                return;
            }
            case 4: {
                Context applicationContext = this.activity;
                String lifecycleStr = call.method;
                // openInBrowser and openUrl differ in how they validate the URL and build the
                // intent.
                boolean isHttpBrowserRequest = Intrinsics.areEqual(lifecycleStr, "openInBrowser");
                if (Intrinsics.areEqual(lifecycleStr, "openUrl") || isHttpBrowserRequest) {
                    String httpUrl = (String) call.argument("url");
                    Intent builtIntent = null;
                    if (isHttpBrowserRequest) {
                        Uri parsedUri;
                        if (httpUrl != null && (parsedUri = Uri.parse(httpUrl)) != null && (parsedUri = parsedUri.normalizeScheme()) != null) {
                            String scheme = parsedUri.getScheme();
                            if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
                                String host = parsedUri.getHost();
                                // A missing host or a host that resolves to the device itself
                                // leaves builtIntent null, which ends in INVALID_URL.
                                if (host != null && !isLocalHost(host)) {

                                    Intent intent2 = new Intent("android.intent.action.VIEW", parsedUri);
                                    intent2.addCategory("android.intent.category.BROWSABLE");

                                    // The selector makes a browser, not an app claiming the link, handle it.
                                    Intent selectorIntent = new Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse(scheme + "://")
                                    ).addCategory("android.intent.category.BROWSABLE");

                                    intent2.setSelector(selectorIntent);
                                    builtIntent = intent2;
                                }
                            }
                        }
                    } else {
                        Intent intent = null;
                        if (httpUrl != null) {
                            Uri parsedUri = Uri.parse(httpUrl);
                            if (parsedUri != null) {
                                // openUrl accepts only a lowercase http or https scheme and adds
                                // no host check, category or selector.
                                if (!Intrinsics.areEqual(parsedUri.getScheme(), "https") && !Intrinsics.areEqual(parsedUri.getScheme(), "http")) {
                                    parsedUri = null;
                                }
                                if (parsedUri != null) {
                                    intent = new Intent("android.intent.action.VIEW", parsedUri);
                                }
                            }
                        }
                        builtIntent = intent;
                    }
                    // A URL that fails validation is a Dart-side error. A valid URL that no
                    // activity can open is a normal false reply.
                    if (builtIntent == null) {
                        result.error("INVALID_URL", "链接地址无效", null);
                    } else {
                        try {
                            applicationContext.startActivity(builtIntent);

                            result.success(Boolean.TRUE);
                        } catch (Exception e) {

                            result.success(Boolean.FALSE);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }
            case 5: {
                MainActivity mainActivity5 = this.activity;
                if (Intrinsics.areEqual(call.method, "consumeLaunchAction")) {
                    // Hands back the launch action once and then clears it, so a second call
                    // replies null until the activity sets a new action.
                    result.success(mainActivity5.launchAction);

                    mainActivity5.launchAction = null;
                } else {
                    result.notImplemented();
                }
                return;
            }
            case 6: {
                MainActivity mainActivity4 = this.activity;
                str = call.method;
                String resultKey;
                if (str != null) {
                    Intent recoveryIntent;
                    switch (str.hashCode()) {
                        case -2048487748:
                            resultKey = "openApplicationDetails";
                            if (str.equals(resultKey)) {
                                try {
                                    // Starts the recovery activity with the app-info action. A
                                    // start failure is reported as RECOVERY_UNAVAILABLE rather
                                    // than false.
                                    recoveryIntent = new Intent(mainActivity4, AppRecoveryActivity.class);

                                    recoveryIntent.setAction("com.quatetra.azruiyoi.action.RECOVERY_APP_INFO");
                                    mainActivity4.startActivity(recoveryIntent);
                                    result.success(Boolean.TRUE);
                                } catch (Exception e) {
                                    result.error("RECOVERY_UNAVAILABLE", "故障恢复入口不可用", null);
                                }
                                return;
                            }
                            break;
                        case -930436432:
                            resultKey = "consumePendingRecovery";
                            if (str.equals(resultKey)) {
                                RecoveryStore recoveryStore = RecoveryStore.instance;
                                Context context = mainActivity4.getApplicationContext();
                                Map obj2 = null;
                                // Reading and clearing happen under the store's lock, so code
                                // locking the same object cannot see the record half-consumed.
                                synchronized (recoveryStore) {
                                    // Mode 0 is MODE_PRIVATE. With no stored action there is no
                                    // record, and the reply stays null.
                                    SharedPreferences sharedPreferences = context.getSharedPreferences("azruiyoi_app_recovery", 0);
                                    String action = sharedPreferences.getString("action", null);
                                    if (action != null) {
                                        // A missing result reads as "unknown" and a missing
                                        // timestamp as 0. A missing detail is left out of the map
                                        // rather than sent as null.
                                        String rawResult = sharedPreferences.getString("result", null);
                                        if (rawResult == null) {
                                            rawResult = "unknown";
                                        }
                                        long timestampMs = sharedPreferences.getLong("timestamp_ms", 0L);
                                        String rawDetail = sharedPreferences.getString("detail", null);
                                        // commit writes the clear synchronously before replying,
                                        // so the same record is never returned twice.
                                        sharedPreferences.edit().clear().commit();
                                        Map resultMap = MapsKt.createMapBuilder();
                                        resultMap.put("action", action);
                                        resultMap.put("result", rawResult);

                                        resultMap.put("timestamp_ms", timestampMs);
                                        if (rawDetail != null) {
                                            resultMap.put("detail", rawDetail);
                                        }
                                        obj2 = MapsKt.build(resultMap);
                                    }
                                }
                                result.success(obj2);
                                return;
                            }
                            break;
                        case 176939160:
                            resultKey = "runtimeDiagnosticsSnapshot";
                            if (str.equals(resultKey)) {
                                Object previousEvent;
                                // Audio state is included only when the argument is exactly
                                // Boolean.TRUE.
                                boolean includeAudioState = Intrinsics.areEqual(call.argument("includeAudioState"), Boolean.TRUE);
                                Map mapBuilder = MapsKt.createMapBuilder();
                                mapBuilder.put("activityInstance", mainActivity4.instanceId);
                                mapBuilder.put("restoredInstanceState", mainActivity4.hasSavedState);

                                boolean isChangingConfigurations = mainActivity4.isChangingConfigurations();
                                mapBuilder.put("changingConfigurations", isChangingConfigurations);
                                mapBuilder.put("configurationChangeCount", mainActivity4.configurationChangeCount);
                                mapBuilder.put("memoryPressureLevel", mainActivity4.trimMemoryLevel);
                                // Values from the last recorded activity event fall back to
                                // "unavailable", false and 0L when absent, so the map always
                                // carries all three keys.
                                Object rawPreviousEvent = ((Map) mainActivity4.diagnosticState).get("event");
                                if (rawPreviousEvent == null) {
                                    previousEvent = "unavailable";
                                } else {
                                    previousEvent = rawPreviousEvent;
                                }
                                mapBuilder.put("previousActivityEvent", previousEvent);
                                Object rawPreviousChanging = ((Map) mainActivity4.diagnosticState).get("changing");
                                if (rawPreviousChanging == null) {
                                    previousEvent = Boolean.FALSE;
                                } else {
                                    previousEvent = rawPreviousChanging;
                                }
                                mapBuilder.put("previousActivityChangingConfigurations", previousEvent);
                                Object rawPreviousTimestamp = ((Map) mainActivity4.diagnosticState).get("timestamp_ms");
                                if (rawPreviousTimestamp == null) {
                                    previousEvent = Long.valueOf(0L);
                                } else {
                                    previousEvent = rawPreviousTimestamp;
                                }
                                mapBuilder.put("previousActivityTimestampMs", previousEvent);
                                Map resolvedMap = MapsKt.build(mapBuilder);
                                Context applicationContext3 = mainActivity4.getApplicationContext();
                                CaptureExecutor diagnosticsExecutor = CaptureExecutor.DEFAULT;
                                ExitDiagnosticsCollector diagnosticsCollector = new ExitDiagnosticsCollector(applicationContext3, mainActivity4, includeAudioState);
                                DiagnosticsCallback diagnosticsCallback = new DiagnosticsCallback(mainActivity4, result, resolvedMap);
                                // This flag marks a collection in progress. Only one collection
                                // can run at a time.
                                AtomicBoolean resultResolved = diagnosticsExecutor.closed;

                                // Only one collection may run at a time.
                                if (!resultResolved.compareAndSet(false, true)) {
                                    // A concurrent request is answered at once with a
                                    // collector_busy result through the same callback, not with a
                                    // channel error.
                                    diagnosticsCallback.deliver(CaptureExecutor.missingResult("collector_busy"));
                                    return;
                                } else {
                                    try {
                                        diagnosticsExecutor.executor.execute(new TaskRunnable(diagnosticsCollector, diagnosticsExecutor, diagnosticsCallback, 12));
                                    } catch (RuntimeException unused2) {
                                        // The executor refused the task, so the busy flag is
                                        // released before reporting collector_unavailable.
                                        // Otherwise every later snapshot would be reported as
                                        // busy.
                                        resultResolved.set(false);
                                        diagnosticsCallback.deliver(CaptureExecutor.missingResult("collector_unavailable"));

                                    }
                                    return;
                                }
                            }
                            break;
                        case 642665922:
                            resultKey = "safeRestart";
                            if (str.equals(resultKey)) {
                                try {
                                    recoveryIntent = new Intent(mainActivity4, AppRecoveryActivity.class);
                                    // Same as openApplicationDetails, but starts the recovery
                                    // activity with the restart action.
                                    recoveryIntent.setAction("com.quatetra.azruiyoi.action.RECOVERY_RESTART");
                                    mainActivity4.startActivity(recoveryIntent);
                                    result.success(Boolean.TRUE);
                                } catch (Exception e) {
                                    result.error("RECOVERY_UNAVAILABLE", "故障恢复入口不可用", null);
                                }
                                return;
                            }
                            break;
                        case 946965377:
                            resultKey = "configureNativeCrashEvidence";
                            if (str.equals(resultKey)) {
                                // Any value other than Boolean.TRUE disables the feature.
                                boolean enabled = Intrinsics.areEqual(call.argument("enabled"), Boolean.TRUE);
                                try {
                                    String tag = AppRestrictionSync.TAG;
                                    // A failure to store the setting is caught and discarded, so
                                    // the crash-evidence step below still runs.
                                    AppRestrictionStore.setEnabled(enabled);
                                } catch (Throwable th) {
                                    ResultKt.createFailure(th);
                                }
                                boolean z3 = false;
                                try {
                                    // Passes the files directory, this process id and the flag.
                                    // The returned boolean is the reply, and any exception leaves
                                    // it false.
                                    z3 = CrashEvidence.INSTANCE.handleStartup(
                                        mainActivity4.getApplicationContext().getFilesDir(),
                                        android.os.Process.myPid(),
                                        enabled
                                    );
                                } catch (Exception e) {
                                    // Reported as not enabled.
                                }
                                try {
                                    // A reply that throws is swallowed, so this branch never
                                    // propagates an exception back to the channel.
                                    result.success(z3);
                                } catch (Exception unused9) {
                                }
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
            default: {
                MainActivity mainActivity2 = this.activity;
                String methodName = call.method;
                if (methodName != null) {
                    switch (methodName.hashCode()) {
                        case -376295340:
                            if (methodName.equals("updateNotification")) {
                                // A missing notificationText falls back to a default message.
                                String text = (String) call.argument("notificationText");
                                String updatedText;
                                if (text != null) {
                                    updatedText = text;
                                } else {
                                    updatedText = "正在处理任务";
                                }
                                // The text is kept in a static field and also sent as an intent
                                // extra, so the service can read it from either place.
                                TaskProtectionService.notificationText = updatedText;

                                Intent serviceIntent = new Intent(mainActivity2, TaskProtectionService.class);
                                serviceIntent.putExtra("notification_text", updatedText);
                                // Starts the service as a foreground service. Calling this again
                                // while it runs delivers the new text instead of creating a second
                                // instance. The reply is true once the start call returns.
                                mainActivity2.startForegroundService(serviceIntent);
                                result.success(Boolean.TRUE);

                                return;
                            }
                            break;
                        case 938701536:
                            if (methodName.equals("stopTaskProtection")) {
                                String previousText = TaskProtectionService.notificationText;
                                // Stops the service. The reply is true whether or not the service
                                // was running.
                                mainActivity2.stopService(new Intent(mainActivity2, TaskProtectionService.class));

                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 1872168768:
                            // Same steps as updateNotification, so starting and updating take
                            // identical paths.
                            if (methodName.equals("startTaskProtection")) {
                                String text = (String) call.argument("notificationText");
                                String updatedText;
                                if (text != null) {
                                    updatedText = text;
                                } else {
                                    updatedText = "正在处理任务";
                                }
                                TaskProtectionService.notificationText = updatedText;

                                Intent serviceIntent = new Intent(mainActivity2, TaskProtectionService.class);
                                serviceIntent.putExtra("notification_text", updatedText);
                                mainActivity2.startForegroundService(serviceIntent);
                                result.success(Boolean.TRUE);

                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }

    // True for localhost names and loopback or unspecified addresses, which a browser on the
    // device would resolve to the device itself.
    static boolean isLocalHost(String host) {
        // Lowercases with the root locale so matching does not depend on the device language.
        String name = host.toLowerCase(java.util.Locale.ROOT);
        // Strips IPv6 literal brackets, so "[::1]" is compared as "::1".
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }
        // Drops one trailing dot, so "localhost." matches like "localhost".
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.equals("localhost") || name.endsWith(".localhost") || name.startsWith("127.")
                || name.equals("0.0.0.0") || name.equals("::1") || name.equals("::")
                || name.equals("0:0:0:0:0:0:0:1") || name.equals("0:0:0:0:0:0:0:0");
    }
}
