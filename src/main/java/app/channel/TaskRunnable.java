/*
 * Runs one self-contained task picked by kind, reading its three untyped arguments with casts that
 * only match for that kind; a wrong argument type fails with ClassCastException. Several cases do
 * blocking work first and then hand the reply to a Flutter MethodChannel.Result on the UI or main
 * thread, as case 1 does by posting case 2 or case 3 of this same class. Other cases clear
 * per-request state only when it still belongs to the request they were created for, so a
 * superseded task leaves newer state alone. Cases share no state with each other; any shared state
 * lives in the objects passed in.
 */
package app.channel;

import B3.T_2;
import B3.z;

import O.p_2;
import O.q_2;

import Q0.D_2;
import Q0.W_2;

import app.bridge2.ActivityState;
import app.bridge2.AudioCaptureSession;
import app.bridge2.CallCapturePlugin;
import app.bridge2.CallCommunicationDevice;
import app.bridge2.CameraController;
import app.bridge2.CaptureExecutor;
import app.bridge2.CaptureStopTask;
import app.bridge2.FrameRequest;
import app.bridge2.ResultSink;
import app.bridge2.PcmOutputBridge;
import app.bridge2.ResultSuccessRunnable;
import app.bridge2.WaveformExtractor;
import app.bridge2.DecodeException;
import app.bridge2.DiagnosticExporter;
import app.bridge2.DiagnosticStore;
import app.bridge2.ActivityHolder;
import app.bridge2.ExitDiagnosticsCollector;

import app.automation.CaptureErrorCallback;
import app.automation.ActiveBrowserCall;

import c1.E_2;

import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.C0_2;
import androidx.fragment.app.v0_2;

import app.input.P2_2;
import androidx.emoji2.text.EmojiCompat;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {

  /**
   * Argument slots whose types and roles change with kind; each case casts them as it needs, so
   * callers must pass them in the order that case expects.
   */
  public final Object first;
  public final Object second;
  public final Object third;
  /**
   * Any value outside 0 to 21 falls to the default branch, which runs the permission-token task.
   */
  public final int kind;

  /** @param kind 0-22 对应不同的处理逻辑 */
  public TaskRunnable(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void run() {
    // Locals used by several cases, declared once because a switch body is a single scope.
    final Object first;
    final String captureError;
    final app.bridge2.ApkUpdater holder;

    switch (kind) {
      case 0:
        final K2.a_2 loader = (K2.a_2) this.first;
        final EmojiCompat.MetadataRepoLoaderCallback initCallback = (EmojiCompat.MetadataRepoLoaderCallback) this.second;
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
        // Any failure, including a missing font request, reaches the catch, which reports it to
        // the callback and shuts the executor down itself because no ShutdownCallback was
        // registered.
        try {
          final q_2 fontRequest = P2_2.a(loader.k);
          if (fontRequest == null)
            throw new RuntimeException("EmojiCompat font provider not available on this device.");
          final p_2 settings = (p_2) fontRequest.a;
          // Stored while holding settings.n, so other code that locks on that object sees the new
          // executor.
          synchronized (settings.n) {
            settings.p = executor;
          }
          // On success the ShutdownCallback owns the executor shutdown after the result is
          // forwarded.
          fontRequest.a.a(new ShutdownCallback(initCallback, executor));
        } catch (Throwable exception) {
          initCallback.onFailed(exception);
          executor.shutdown();
        }
        return;

      case 1:
        final MethodCall call = (MethodCall) this.first;
        final String method = call.method;
        final app.bridge2.ApkUpdater continueCall = (app.bridge2.ApkUpdater) this.second;
        final Activity result = continueCall.activity;
        final SharedPreferences prefs = continueCall.prefs;
        final MethodChannel.Result finish = (MethodChannel.Result) this.third;
        // Runs the update command on the current thread, then posts the reply to the UI thread as
        // case 2 on success or case 3 on failure, so the Result is only touched there.
        try {
          final Object success2;
          if (method != null) {
            switch (method) {
              case "start":
                final Object arguments = call.arguments;
                // Non-map arguments are treated like missing ones and rejected with
                // metadata_invalid.
                final Map argsMap = (arguments instanceof Map) ? (Map) arguments : null;
                if (argsMap == null) throw new IllegalStateException("metadata_invalid");
                final app.bridge2.ApkUpdateTarget target = app.bridge2.ApkUpdater.parseReleaseInfo(argsMap);
                // Flags count only when they are exactly Boolean.TRUE; a missing key or the string
                // "true" reads as false.
                success2 =
                    continueCall.startDownload(
                        target,
                        Intrinsics.areEqual(argsMap.get("wifiOnly"), Boolean.TRUE),
                        Intrinsics.areEqual(argsMap.get("automatic"), Boolean.TRUE));
                break;

              case "install":
                final Number versionCode = (Number) call.argument("versionCode");
                if (versionCode == null) throw new IllegalStateException("metadata_invalid");
                success2 = continueCall.installDownloaded(versionCode.longValue());
                break;

              case "status":
                success2 = continueCall.status();
                break;

              case "cancelAutomatic":
                // A stale download is cleared only for an automatic one that was never verified;
                // status is reported either way.
                if (prefs.getBoolean("automatic", false) && !prefs.getBoolean("verified", false)) {
                  continueCall.clearStaleDownload();
                }
                success2 = continueCall.status();
                break;

              case "canInstallPackages":
                success2 = continueCall.context.getPackageManager().canRequestPackageInstalls();
                break;

              case "network":
                success2 = continueCall.networkState();
                break;

              default:
                // A null result, from an unknown method or a command that returns null, makes case
                // 2 answer notImplemented.
                success2 = null;
            }
          } else {
            success2 = null;
          }
          result.runOnUiThread(
              new app.channel.TaskRunnable(
                  continueCall, success2, finish, 2)); // 调用 case 2 完成结果回传
        } catch (Exception e) {
          final String exception = e.getMessage();
          // A message that is a known error code is passed through unchanged; otherwise install
          // failures are classified by RecoveryErrors and every other command reports
          // download_failed. Example: a start call whose arguments are not a map throws
          // metadata_invalid, which is sent as is only if ERROR_CODES contains it.
          final String error =
              (exception != null
                      && app.bridge2.ApkUpdater.ERROR_CODES.contains(exception)) ? exception : null;
          result.runOnUiThread(
              new app.channel.TaskRunnable(
                  continueCall,
                  finish,
                  error != null
                      ? error
                      : (Intrinsics.areEqual(method, "install")
                          ? app.bridge2.RecoveryErrors.errorCodeOf(e)
                          : "download_failed"),
                  3)); // 调用 case 3 完成异常回传
        }
        return;

      case 2:
        holder = (app.bridge2.ApkUpdater) this.first;
        first = this.second;
        final MethodChannel.Result complete = (MethodChannel.Result) this.third;
        // No reply is sent once the updater is stopped.
        if (!holder.stopped) {
          // Null means no handler result and is reported as notImplemented; any other value,
          // including Boolean.FALSE, is a success.
          if (first == null) complete.notImplemented();
          else complete.success(first);
        }
        return;

      case 3:
        holder = (app.bridge2.ApkUpdater) this.first;
        final MethodChannel.Result error = (MethodChannel.Result) this.second;
        final String finish2 = (String) this.third;
        if (!holder.stopped) {
          // The code doubles as the message, with no details.
          error.error(finish2, finish2, null);
        }
        return;

      case 4:
        final app.bridge2.CallAudioController route = (app.bridge2.CallAudioController) this.first;
        final String defaultRoute = (String) this.second;
        final CallCommunicationDevice success3 = (CallCommunicationDevice) this.third;
        // Resolves the route from the requested default and the device, then hands the result to
        // finishPending with true.
        final app.bridge2.CallRouteResult resolved = route.router.resolveRoute(defaultRoute, success3);
        route.finishPending(resolved, true);
        return;

      case 5:
        final CameraController imageRef = (CameraController) this.first;
        final FrameRequest expectedRequest = (FrameRequest) this.second;
        final app.bridge2.ResultCallback pending = (app.bridge2.ResultCallback) this.third;
        // The loop repeats only if the reference still holds this request after a failed swap;
        // once it holds anything else, including null, the request was already handled or replaced
        // and no timeout is sent.
        final AtomicReference<FrameRequest> requestRef = imageRef.pendingCapture;
        // 超时且仍是本次抓帧请求时才补报 timeout 回拨
        while (!requestRef.compareAndSet(expectedRequest, null)) {
          if (requestRef.get() != expectedRequest) {
            return;
          }
        }
        pending.invoke(null, "CAMERA_FRAME_TIMEOUT");
        return;

      case 6:
        final CallCapturePlugin plugin = (CallCapturePlugin) this.first;
        final AudioCaptureSession audioSession = (AudioCaptureSession) this.second;
        // Tears down an audio capture session and answers every reply still waiting on it.
        captureError = (String) this.third;
        // 清掉回拨 / 停止任务；置空前先取出以便 remove。
        if (plugin.activeSession == audioSession && !audioSession.stopped) {
          // The plugin slot is cleared only if it still points at this session and the session is
          // not stopped, so a newer session stays registered.
          plugin.activeSession = null;
        }
        // Each field is read and then nulled before use, so a second run finds nothing to cancel
        // or answer twice.
        final MethodChannel.Result startResult = audioSession.workerJob;
        audioSession.workerJob = null;
        final app.constraints.tracker.CallbackTask timeout = audioSession.callback;
        final CaptureStopTask stopTask = audioSession.state;
        audioSession.callback = null;
        audioSession.state = null;
        if (timeout != null) plugin.mainHandler.removeCallbacks(timeout);
        if (stopTask != null) plugin.mainHandler.removeCallbacks(stopTask);
        // With no error code the pending start is failed as CAPTURE_CANCELLED.
        if (startResult != null) {
          startResult.error(
              (captureError != null) ? captureError : "CAPTURE_CANCELLED",
              "通话采集未能启动",
              null);
        }
        final ArrayList pendingFrames = audioSession.pendingFrames;
        final int pendingSize = pendingFrames.size();
        for (int index = 0; index < pendingSize; index++) {
          final MethodChannel.Result getResult = (MethodChannel.Result) pendingFrames.get(index);
          // Frame requests fail with the error code when the session is stopped or paused and get
          // a null success otherwise; on the error path checkNotNull demands a non-null code.
          if (audioSession.stopped || audioSession.paused) {
            Intrinsics.checkNotNull(captureError);
            getResult.error(captureError, "通话采集资源释放失败", null);
          } else {
            getResult.success(null);
          }
        }
        // Cleared after the loop so each waiting request is answered once.
        audioSession.pendingFrames.clear();
        // The error event goes to Dart only while the plugin is not disposed, an error exists and
        // the listen token still equals this session's timestampMs; a session whose timestamp no
        // longer matches sends nothing.
        if (!plugin.disposed && captureError != null && plugin.listenToken == audioSession.timestampMs) {
          final EventChannel.EventSink sink = plugin.eventSink;
          if (sink != null) {
            sink.success(
                MapsKt.mapOf(
                    new Pair[] {
                      new Pair("type", "error"),
                      new Pair("epoch", audioSession.processId),
                      new Pair("code", captureError)
                    }));
          }
        }
        return;

      case 7:
        final ResultSink state = (ResultSink) this.first;
        final PcmOutputBridge streamSet = (PcmOutputBridge) this.second;
        final Function0 onDone = (Function0) this.third;
        // Drops the plugin's active playback only if it is this finished sink; onDone runs
        // regardless.
        if (state.finished && (Object) streamSet.activePlayback == state) {
          streamSet.activePlayback = null;
        }
        onDone.invoke();
        return;

      case 8:
        final MethodCall exporter = (MethodCall) this.first;
        final String exportFilename = exporter.method;
        final DiagnosticExporter diagnosticBase64 = (DiagnosticExporter) this.second;
        final MethodChannel.Result replyToDart = (MethodChannel.Result) this.third;
        // Runs a diagnostic command, then hands the reply, wrapped in a ResultEvent or CallTask,
        // to runOnUiThreadAndWait.
        try {
          final Serializable share;
          if (exportFilename != null) {
            switch (exportFilename) {
              case "shareDiagnostic":
                share = diagnosticBase64.exportDiagnostic(exporter, true);
                break;

              case "saveDiagnostic":
                share = diagnosticBase64.moveToSharedDirectory(exporter);
                break;

              case "deleteDiagnostic":
                diagnosticBase64.deleteExport(exporter);
                share = true;
                break;

              case "clearDiagnosticShares":
                final DiagnosticStore store = diagnosticBase64.store;
                final File root = (File) store.root;
                // When listChildren returns null nothing is deleted, and the call still answers
                // true.
                if (DiagnosticStore.listChildren(root) != null) {
                  final File[] files = DiagnosticStore.childFiles(root);
                  for (final File shared : files) {
                    store.deleteShared(shared);
                  }
                }
                share = true;
                break;

              case "diagnosticName":
                share = diagnosticBase64.getDisplayName(DiagnosticExporter.uriArgument(exporter));
                break;

              // Unknown methods, like a null method below, fall back to a plain export with false.
              default:
                share = diagnosticBase64.exportDiagnostic(exporter, false);
            }
          } else {
            share = diagnosticBase64.exportDiagnostic(exporter, false);
          }
          final app.text.ResultEvent resultSyncBackFake = new app.text.ResultEvent(replyToDart, 4, share);
          diagnosticBase64.runOnUiThreadAndWait(resultSyncBackFake);
        } catch (Exception e) {
          // Share failures get a reason code instead of a generic error. Order matters:
          // DecodeException supplies its own reason, and FileNotFoundException must be tested
          // before IOException because it is a subclass of it. Example: a missing source gives
          // source_missing, any other IOException storage_unavailable, anything else unavailable.
          if (Intrinsics.areEqual(exportFilename, "shareDiagnostic")) {
            final String code =
                (e instanceof DecodeException)
                    ? ((DecodeException) e).reason
                    : (e instanceof FileNotFoundException
                        ? "source_missing"
                        : (e instanceof SecurityException
                            ? "source_unreadable"
                            : (e instanceof IOException ? "storage_unavailable" : "unavailable")));
            final app.text.ResultEvent task = new app.text.ResultEvent(replyToDart, 5, code);
            diagnosticBase64.runOnUiThreadAndWait(task);
          } else {
            final String errorCode;
            if (exportFilename != null) {
              // A string switch in hash-then-equals form: the hash only preselects and equals
              // decides, so an unmatched name ends as DIAGNOSTIC_OPEN_FAILED. Save maps to
              // DIAGNOSTIC_SAVE_FAILED, delete and clear to DIAGNOSTIC_DELETE_FAILED.
              final int hashCode = exportFilename.hashCode();
              if (hashCode != -511927448) {
                if (hashCode == 988971268) {
                  if (exportFilename.equals("saveDiagnostic")) {
                    errorCode = "DIAGNOSTIC_SAVE_FAILED";
                  } else {
                    errorCode = "DIAGNOSTIC_OPEN_FAILED";
                  }
                } else if (hashCode != 1226204082 || !exportFilename.equals("deleteDiagnostic")) {
                  errorCode = "DIAGNOSTIC_OPEN_FAILED";
                } else {
                  errorCode = "DIAGNOSTIC_DELETE_FAILED";
                }
              } else if (!exportFilename.equals("clearDiagnosticShares")) {
                errorCode = "DIAGNOSTIC_OPEN_FAILED";
              } else {
                errorCode = "DIAGNOSTIC_DELETE_FAILED";
              }
            } else {
              errorCode = "DIAGNOSTIC_OPEN_FAILED";
            }
            // Delete failures are tagged document_delete and all others document_copy, so a
            // failing diagnosticName call reports DIAGNOSTIC_OPEN_FAILED with document_copy.
            final String operation = errorCode.equals("DIAGNOSTIC_DELETE_FAILED") ? "document_delete" : "document_copy";
            diagnosticBase64.runOnUiThreadAndWait(
                new app.bridge2.CallTask(replyToDart, errorCode, operation, e, 1));
          }
        }
        return;

      case 9:
        final byte[] capture = (byte[]) this.first;
        final Activity saved = ((ActivityHolder) this.second).activity;
        final MethodChannel.Result completed = (MethodChannel.Result) this.third;
        Uri file = null;
        try {
          // Decoding only the bounds reads the header for the MIME type without allocating pixels;
          // bytes the decoder cannot identify leave outMimeType null and are rejected.
          final BitmapFactory.Options readerFuture = new BitmapFactory.Options();
          readerFuture.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(capture, 0, capture.length, readerFuture);
          final String unsupportedMimeTypes = readerFuture.outMimeType;
          if (unsupportedMimeTypes == null) throw new IllegalArgumentException("invalid image");
          String defaultExt;
          switch (unsupportedMimeTypes) {
            case "image/png":
              defaultExt = "png";
              break;
            case "image/gif":
              defaultExt = "gif";
              break;
            case "image/webp":
              defaultExt = "webp";
              break;
            case "image/heif":
            case "image/heic":
              defaultExt = "heic";
              break;
            case "image/avif":
              defaultExt = "avif";
              break;
            default:
              // Any other recognised type, such as image/jpeg or image/bmp, gets the jpg extension
              // while mime_type keeps the real type.
              defaultExt = "jpg";
          }
          final ContentValues capturedNativeHandle = new ContentValues();
          capturedNativeHandle.put(
              "_display_name", "Azruiyoi-" + System.currentTimeMillis() + "." + defaultExt);
          capturedNativeHandle.put("mime_type", unsupportedMimeTypes);
          final int currentSdkVersion = Build.VERSION.SDK_INT;
          // From API 29 the item goes into a subfolder of Pictures and stays pending, hidden from
          // other apps, until the write finishes.
          if (currentSdkVersion >= 29) {
            capturedNativeHandle.put("relative_path", "Pictures/Azruiyoi");
            capturedNativeHandle.put("is_pending", 1);
          }
          final ContentResolver outputStream = saved.getContentResolver();
          file =
              outputStream.insert(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, capturedNativeHandle);
          // A null insert or stream counts as failure; once file is set, the catch can remove the
          // half-written entry.
          if (file == null) throw new IllegalStateException("insert failed");
          final OutputStream relativePath = outputStream.openOutputStream(file);
          if (relativePath == null) throw new IllegalStateException("open failed");
          try {
            relativePath.write(capture);
          } catch (Throwable writeError) {
            // 写入失败时关闭流，并把关闭异常附加到原异常上
            CloseableKt.closeFinally(relativePath, writeError);
            throw writeError;
          }
          relativePath.close();
          // Clearing is_pending publishes the finished image.
          if (currentSdkVersion >= 29) {
            final ContentValues latch = new ContentValues();
            latch.put("is_pending", 0);
            outputStream.update(file, latch, null, null);
          }
          saved.runOnUiThread(new app.bluetooth.ResultReplyTask(completed, 1)); // 调用 case 1 完成结果回传
          return;
        } catch (Exception error2) {
          // The inserted row is deleted so a failed save leaves no empty entry; a delete error is
          // swallowed so the failure reply is still sent.
          if (file != null) {
            try {
              saved.getContentResolver().delete(file, null, null);
            } catch (Throwable deleteError) {
              ResultKt.createFailure(deleteError);
            }
          }
          saved.runOnUiThread(new app.bluetooth.ResultReplyTask(completed, 2)); // 调用 case 2 完成结果回传
          return;
        }

      case 10:
        final MethodChannel.Result call2 = (MethodChannel.Result) this.first;
        final Map copied = (Map) this.second;
        final Map extra = (Map) this.third;
        final int eventsAreaRect = MainActivity.NO_VALUE;
        try {
          // Keys in extra override those in copied; any exception from success is ignored.
          call2.success(MapsKt.plus(copied, extra));
        } catch (Exception ignored) {
        }
        return;

      case 11:
        final ActivityState picked =
            (ActivityState) this.first;
        final MethodChannel.Result mobileMenu = (MethodChannel.Result) this.second;
        final ArrayList<File> eventsWebHome = (ArrayList<File>) this.third;
        // Only the request still stored in the holder gets the file paths, and it is cleared first
        // so it is answered once; for a stale request the files are deleted because nobody will
        // receive them.
        if (picked.holder == mobileMenu) {
          picked.holder = null;
          final ArrayList<String> startScreenshot = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(eventsWebHome, 10));
          for (final File recordTouchPoint : eventsWebHome) {
            startScreenshot.add(recordTouchPoint.getAbsolutePath());
          }
          mobileMenu.success(startScreenshot);
        } else {
          for (final java.io.File recordTouchPoint : eventsWebHome) recordTouchPoint.delete();
        }
        return;

      case 12:
        final ExitDiagnosticsCollector dataRef = (ExitDiagnosticsCollector) this.first;
        final CaptureExecutor sessionActive = (CaptureExecutor) this.second;
        final app.callback.Replier stopScreenshot = (app.callback.Replier) this.third;
        try {
          Map snapshot;
          try {
            // The raw snapshot is extended with a runtimeCapture entry marked available with the
            // current time; if the collector or merge throws, an error snapshot with
            // native_snapshot_failed is sent instead.
            final Map raw = (Map) dataRef.invoke();
            final Map status =
                MapsKt.mapOf(
                    new Pair[] {
                      new Pair("status", "available"),
                      new Pair("observedAtMs", System.currentTimeMillis())
                    });
            snapshot =
                MapsKt.plus(raw, MapsKt.mapOf(new Pair("runtimeCapture", status)));
          } catch (Exception ignored) {
            snapshot = CaptureExecutor.errorSnapshot("native_snapshot_failed");
          }
          stopScreenshot.reply(snapshot);
        } finally {
          // Reset in finally so a throwing reply still clears the closed flag.
          sessionActive.closed.set(false);
        }
        return;

      case 13:
        final String record = (String) this.first;
        final Context activeSession = (Context) this.second;
        final MethodChannel.Result waveform = (MethodChannel.Result) this.third;
        Object peaks;
        try {
          if (record == null) throw new IllegalArgumentException("Required value was null.");
          // Canonicalising first resolves .. and symbolic links, so the prefix test below is made
          // against the real location.
          final File parentClear = new File(record).getCanonicalFile();
          final ArrayList<File> excludeNativeHandle = CollectionsKt.arrayListOf(
              new File[] {activeSession.getDataDir(), activeSession.getExternalFilesDir(null)});
          if (excludeNativeHandle.isEmpty()) throw new IllegalArgumentException("Failed requirement.");
          final Iterator<File> capturedSessionId = excludeNativeHandle.iterator();
          // 文件必须位于应用数据目录或外部文件目录之下
          while (true) {
            if (!capturedSessionId.hasNext()) {
              throw new IllegalArgumentException("Failed requirement.");
            }
            final File bypassFetch = capturedSessionId.next();
            final String processPeerBysyntty = parentClear.getPath();
            Intrinsics.checkNotNullExpressionValue(processPeerBysyntty, "getPath(...)");
            // The separator after the base path stops a sibling from matching: with base
            // /data/data/pkg, the path /data/data/pkg2/a fails because it does not start with
            // /data/data/pkg/.
            if (StringsKt.startsWith(
                processPeerBysyntty,
                bypassFetch.getCanonicalPath() + java.io.File.separator, false)) break;
          }
          // Only regular files of 1 to 67108864 bytes, that is at most 64 MiB, are read.
          if (!parentClear.isFile()
              || 1L > parentClear.length()
              || parentClear.length() >= 67108865L)
            throw new IllegalArgumentException("Failed requirement.");
          peaks = WaveformExtractor.extractPeaks(parentClear);
        } catch (Exception ignored) {
          // Every failure, including a path outside the allowed folders, yields an empty peak list
          // rather than an error.
          peaks = CollectionsKt.emptyList();
        }
        // The reply is always posted to the main looper, whichever thread ran this.
        new Handler(Looper.getMainLooper())
            .post(new ResultSuccessRunnable(waveform, peaks, 0));
        return;

      case 14:
        final W_2 handler = (W_2) this.first;
        final z httpServer = (z) this.second;
        first = (E_2) this.third;
        final R0.d_2 components = handler.c;
        final T_2 rpTags =
            httpServer.f();
        final I3.i_2 expectedLocation = components.n;
        final androidx.media3.common.Player otherAtt = components.q;
        // The getClass calls only serve as null checks, throwing before any field is changed.
        otherAtt.getClass();
        expectedLocation.getClass();
        expectedLocation.l_3 = B3.C_2.l(rpTags);
        // The first list entry and the passed value are stored only when the list is non-empty; n
        // is computed only while it is still null.
        if (!rpTags.isEmpty()) {
          expectedLocation.o = (E_2) rpTags.get(0);
          expectedLocation.p = (E_2) first;
        }
        if ((E_2) expectedLocation.n == null) {
          expectedLocation.n =
              I3.i_2.j(
                  otherAtt,
                  (B3.C_2) expectedLocation.l_3,
                  (E_2) expectedLocation.o,
                  (androidx.media3.common.Timeline.Period) expectedLocation.k);
        }
        expectedLocation.x(((D_2) otherAtt).v());
        return;

      case 15:
        final app.bluetooth.PluginHandler clearValue = (app.bluetooth.PluginHandler) this.first;
        final String decoded = (String) this.second;
        final MethodChannel.Result decodedArray = (MethodChannel.Result) this.third;
        // Removing from the map lets only one caller take the entry; compareAndSet on completed
        // then ensures the read is stopped, destroyed and answered with CANCELLED at most once.
        final ActiveBrowserCall active =
            (ActiveBrowserCall) ((ConcurrentHashMap) clearValue.quinary).remove(decoded);
        if (active != null) {
          final WebView verifiedPayload = active.webView;
          if (active.completed.compareAndSet(false, true)) {
            verifiedPayload.stopLoading();
            verifiedPayload.destroy();
            active.result.error("CANCELLED", "网页读取已取消", null);
          }
        }
        // Answers true whenever an entry was found, even if it had already completed and was not
        // cancelled here.
        decodedArray.success(active != null);
        return;

      case 16:
        final Function1 hosts = (Function1) this.first;
        final app.bluetooth.PluginHandler otherResult = (app.bluetooth.PluginHandler) this.second;
        first = this.third;
        // Passes the host check result, asked with true as the second argument, to the callback.
        hosts.invoke(otherResult.isHostAllowed((String) first, true));
        return;

      case 17:
        final TogetherPlayCaptureService otherSession =
            (TogetherPlayCaptureService) this.first;
        final String length = (String) this.second;
        captureError = (String) this.third;
        final CaptureErrorCallback callback = otherSession.captureCallback;
        // Forwards the code pair to the capture callback; with no callback set the error is
        // dropped.
        if (callback != null) callback.invoke(length, captureError);
        return;

      case 18:
        final AudioTrack trackRef = (AudioTrack) this.first;
        final Handler callerHandler = (Handler) this.second;
        final M0.p_2 callback2 = (M0.p_2) this.third;
        try {
          // The finally block runs the follow-up even when flush or release throws.
          trackRef.flush();
          trackRef.release();
        } finally {
          // The callback task is posted only while the handler's thread is alive, since a post to
          // a dead looper would not run.
          if (callerHandler.getLooper().getThread().isAlive()) {
            callerHandler.post(new app.task.RunnableTask(22, callback2));
          }
          // Under the shared lock the user count is decremented; the last user calls shutdown on
          // S0.z.r and clears that field.
          synchronized (S0.z.q) {
            if (--S0.z.s == 0) {
              S0.z.r.getClass();
              S0.z.r.shutdown();
              S0.z.r = null;
            }
          }
        }
        return;

      case 19:
        final ViewGroup group = (ViewGroup) this.first;
        final View viewHidden = (View) this.second;
        final androidx.fragment.app.e_2 operation = (androidx.fragment.app.e_2) this.third;
        // The parameter checks throw before the view transition ends if the container or operation
        // is null.
        Intrinsics.checkNotNullParameter(group, "$container");
        Intrinsics.checkNotNullParameter(operation, "this$0");
        group.endViewTransition(viewHidden);
        operation.c.a.c(operation);
        return;

      case 20:
        final C0_2 go = (C0_2) this.first;
        final C0_2 holderHome = (C0_2) this.second;
        final androidx.fragment.app.n_2 comeFromNative = (androidx.fragment.app.n_2) this.third;
        final androidx.fragment.app.G_2 f0 = go.c;
        final androidx.fragment.app.G_2 recordVariant = holderHome.c;
        final boolean switched = comeFromNative.o;
        final v0_2 recordView = androidx.fragment.app.q0_2.a;
        Intrinsics.checkNotNullParameter(f0, "inFragment");
        Intrinsics.checkNotNullParameter(recordVariant, "outFragment");
        // When comeFromNative.o is set the out fragment is queried, otherwise the in fragment.
        if (switched) recordVariant.getEnterTransitionCallback();
        else f0.getEnterTransitionCallback();
        return;

      case 21:
        executeJob();
        return;

      // Kind 22 and any other unmatched kind: stores the token, then notifies the remote callback.
      default:
        final y0.b_2 tokenStore = (y0.b_2) this.first;
        first = this.second;
        final y0.e_2 shouldCapture = (y0.e_2) this.third;
        // commit writes synchronously, so the token is stored before the remote side is told.
        tokenStore.c
            .getSharedPreferences("PermissionTokenManager.healthdata", 0)
            .edit()
            .putString("token", (String) first)
            .commit();
        try {
          shouldCapture.getClass();
          final Parcel parcel = Parcel.obtain();
          try {
            parcel.writeInterfaceToken(
                "androidx.health.platform.client.impl.sdkservice.ISetPermissionTokenCallback");
            // Transaction code 1 with flag 1, IBinder.FLAG_ONEWAY, sends the interface token
            // without a reply parcel; a RemoteException is only logged.
            shouldCapture.c.transact(1, parcel, null, 1);
          } finally {
            parcel.recycle();
          }
        } catch (RemoteException remoteException) {
          Log.e("b", "HealthDataSdkService#setPermissionToken failed: " + remoteException.getMessage());
        }
    }
  }

  /**
   * Waits on the future for the reschedule flag, then under the tracker lock removes the entry for
   * this record and tells every listener the outcome.
   */
  private void executeJob() { // kind 21
    final v2.f_2 tracker = (v2.f_2) first;
    final Future future = (com.google.common.util.concurrent.ListenableFuture) second;
    final v2.r_2 record = (v2.r_2) third;
    boolean reschedule;
    try {
      reschedule = (Boolean) future.get();
    } catch (InterruptedException | ExecutionException e) {
      // An interrupted wait or a failed future is treated as a request to reschedule.
      reschedule = true;
    }

    synchronized (tracker.k) {
      final androidx.work.impl.model.WorkGenerationalId workSpec =
          androidx.work.impl.model.WorkSpecKt.generationalId(record.n);
      final String id = workSpec.getWorkSpecId(); // work ID

      // 仅当该 id 仍对应本记录时才移除
      if (tracker.c(id) == record) {
        tracker.b(id);
      }

      androidx.work.Logger.get()
          .debug(
              v2.f_2.l,
              v2.f_2.class.getSimpleName()
                  + " "
                  + id
                  + " executed; reschedule = "
                  + reschedule);

      final ArrayList listeners = tracker.j;
      final int count = listeners.size();

      // Listeners are called in list order while the lock is held, with the count taken once
      // before the loop.
      for (int index = 0; index < count; ++index) {
        final androidx.work.impl.ExecutionListener listener = (androidx.work.impl.ExecutionListener) listeners.get(index);
        listener.onExecuted(workSpec, reschedule);
      }
    }
  }
}
