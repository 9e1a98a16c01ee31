package app.task;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.work.ListenableWorker;
import app.work.ConstraintTrackingWorker;

import app.analytics.AnalyticsCollector;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsNotification;
import app.audio.AudioManagers;
import app.audio.NoisyAudioReceiver;
import app.automation.ActiveBrowserCall;
import app.automation.NativeSignals;
import app.automation.OverlayToast;
import app.bandwidth.BandwidthEstimator;
import app.bandwidth.BandwidthListener;
import app.bandwidth.PercentileWindow;
import app.bluetooth.MainThreadResult;
import app.bluetooth.PluginHandler;
import app.bridge2.CameraPreviewView;
import app.bridge2.HtmlPreviewView;
import app.bridge2.SwipeDismissLayout;
import app.bridge3.PlaybackFailure;
import app.bridge3.PlayerCore;
import app.bridge3.PlayerInternals;
import app.bridge3.QueuedMessage;
import app.channel.FontMetadataLoader;
import com.google.common.util.concurrent.ListenableFuture;
import app.constraints.tracker.CallbackTask;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineDispatcher;
import app.emoji.MetadataCallback;
import app.emoji.MetadataReader;
import androidx.work.DirectExecutor;
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontProviderHelper;
import app.fonts.FontEntry;
import kotlin.jvm.functions.Function0;
import androidx.work.impl.utils.futures.SettableFuture;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import app.media.ArraysUtil;
import app.media.LooperPoster;
import app.media.MediaLog;
import app.media.NetworkTypeRelay;
import app.media.ObservableValue;
import app.media.ThreadBoundDispatcher;
import app.media.ValueChangeTask;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodChannel;
import app.monitor.RestrictionDiagnostics;
import app.monitor.ServiceBinding;
import kotlin.Pair;
import app.playback.PlaybackSession;
import app.receivers.ReceiverRegistration;
import app.screen.dispatch.ConfigBuilder;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import app.screen.dispatch.TextCase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import app.sync.CountdownGate;
import app.logging.LogFormatter;
import app.trace.TraceSection;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import app.translation.OfflineTranslator;
import app.translation.TranslatorService;
import app.typeface.TypefaceSupport;
import app.util.FontFiles;
import app.util.TraceLabels;
import app.util.TypefaceBuilder;
import app.video.FrameWatchdog;
import app.video.RendererTask;
import app.video.VideoRenderer;
import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import app.widgets.WidgetController;
import app.widgets.WidgetHost;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Retry;
import app.work.WorkLog;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;
import com.ryanheise.audioservice.AudioService;

import java.nio.MappedByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// Runnable that performs one of several small tasks, chosen by its kind.
public final class RunnableTask implements Runnable {

    /**
     * Selects the branch in run(); 0 runs the constraint-tracking worker step, 1 to 28 the listed
     * cases, and any other value the countdown gate.
     */
    public final int kind;

    /**
     * Cast in run() to the type that kind expects, so a mismatched pair fails with a
     * ClassCastException when run.
     */
    public final Object payload;

    public RunnableTask(int value, Object pointer) {
        kind = value;
        payload = pointer;
    }

    /**
     * The int argument is ignored; kind is always 12 and only the player internals are kept.
     */
    public RunnableTask(PlayerInternals playerInternals, int marker) {
        this.kind = 12;
        this.payload = playerInternals;
    }

    /**
     * Only the message is kept as payload; the player argument is not stored.
     */
    public RunnableTask(PlayerInternals player, QueuedMessage message) {
        this.kind = 13;
        this.payload = message;
    }

    // Fetches the emoji font, builds its metadata and reports the outcome to the loader's callback.
    private final void loadFontMetadata() {
        FontMetadataLoader mLoader = (FontMetadataLoader) payload;
        synchronized (mLoader.lock) {
            if (mLoader.callback == null) {
                return;
            }
        }
        Throwable failure;
        try {
            FontEntry fontEntry = mLoader.fetchFonts();
            int resultCode = fontEntry.resultCode;
            // The lock is taken and released with nothing done inside; the result code is then
            // checked like any other.
            if (resultCode == 2) {
                Object lock = mLoader.lock;
                synchronized (lock) {
                }
            }

            // Any code other than 0 is reported through onFailed by the catch below, not thrown to
            // the caller.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }

            ConfigBuilder metadataRepo;
            try {
                int traceState = TraceSection.state;
                // Opens the outer trace section; it is closed in the finally at the end so
                // sections stay balanced even when building throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontProviderHelper helper = mLoader.fontProviderHelper;
                Context context = mLoader.context;
                helper.getClass();
                FontEntry[] fontEntries = {fontEntry};
                TypefaceBuilder typefaceBuilder = TypefaceSupport.impl;
                Trace.beginSection(TraceLabels.truncate("TypefaceCompat.createFromFontInfo"));
                Typeface typeface;
                try {
                    typeface = typefaceBuilder.createFromFontInfo(context, fontEntries, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = FontFiles.mmap(mLoader.context, fontEntry.uri);
                // Both the mapped font file and the typeface are required; either one missing is
                // reported as a failure.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }

                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new ConfigBuilder(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }

            // The callback is read and invoked under the lock, so it is never called after being
            // cleared by code holding the same lock.
            synchronized (mLoader.lock) {
                MetadataCallback callback = mLoader.callback;
                if (callback != null) {
                    callback.onLoaded(metadataRepo);
                }
            }
            mLoader.cleanUp();
            return;
        } catch (Throwable th) {
            failure = th;
        }

        synchronized (mLoader.lock) {
            MetadataCallback callback = mLoader.callback;
            if (callback != null) {
                callback.onFailed(failure);
            }
        }
        mLoader.cleanUp();
    }

    private final void deliverMessage() {
        QueuedMessage message = (QueuedMessage) this.payload;
        try {
            synchronized (message) {
            }
            // markProcessed runs even if the handler throws, so the message is always marked as
            // processed.
            try {
                message.target.handleMessage(message.type, message.payload);
            } finally {
                message.markProcessed(true);
            }
        } catch (PlaybackFailure failure) {
            // Logs and rethrows unchecked, so a handler failure stops this runnable instead of
            // being swallowed.
            MediaLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", failure);
            throw new RuntimeException(failure);
        }
    }

    @Override
    public final void run() {
        int taskKind = this.kind;
        // Kind 0 skips the switch and falls through to the worker-delegation code after it.
        if (taskKind != 0) {
            switch (taskKind) {
                case 1: {
                    Job job = (Job) this.payload;
                    job.cancel(null);
                    return;
                }
                case 2: {
                    ReceiverRegistration registration = (ReceiverRegistration) this.payload;
                    ((Context) registration.context).unregisterReceiver((NoisyAudioReceiver) registration.receiver);
                    return;
                }
                case 3: {
                    NoisyAudioReceiver receiver = (NoisyAudioReceiver) this.payload;
                    if (receiver.state.registered) {
                        receiver.listener.player.updatePlayWhenReady(3, false);
                    }
                    return;
                }
                case 4: {
                    NetworkTypeRelay relay = (NetworkTypeRelay) payload;
                    BandwidthListener listener = (BandwidthListener) relay.listenerRef.get();
                    if (listener != null) {
                        int networkType = relay.monitor.getNetworkType();
                        BandwidthEstimator estimator = listener.meter;
                        synchronized (estimator) {
                            int previousType = estimator.networkType;
                            // Nothing changes when a type is already set and resetting on type
                            // change is off, or when the type is unchanged and the country is
                            // known. For example, a previous type of 2 with resetting off keeps
                            // every estimate.
                            if ((previousType != 0 && !estimator.resetOnNetworkTypeChange) || (previousType == networkType && estimator.countryCode != null)) {
                            } else {
                                estimator.networkType = networkType;

                                // Types 0, 1 and 8 only record the new type; the estimates and
                                // samples are left as they were.
                                if (networkType == 1 || networkType == 0 || networkType == 8) {
                                } else {
                                    // The country is looked up once: network country from
                                    // telephony first, then the default locale's country, both
                                    // upper-cased.
                                    if (estimator.countryCode == null) {
                                        Context context = estimator.context;
                                        String deviceInfo = ArraysUtil.deviceInfo;
                                        String iso2CountryCode;
                                        if (context == null) {
                                            iso2CountryCode = null;
                                        } else {
                                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                                            if (telephonyManager == null) {
                                                iso2CountryCode = null;
                                            } else {
                                                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                                                iso2CountryCode = TextUtils.isEmpty(networkCountryIso) ? null : TextCase.toUpperCase(networkCountryIso);
                                            }
                                        }
                                        if (iso2CountryCode == null) {
                                            iso2CountryCode = TextCase.toUpperCase(Locale.getDefault().getCountry());
                                        }
                                        estimator.countryCode = iso2CountryCode;
                                    }

                                    estimator.bitrateEstimate = estimator.getInitialBitrateEstimate(networkType);
                                    estimator.clock.getClass();
                                    long elapsedRealtime = SystemClock.elapsedRealtime();

                                    // Elapsed time counts only while a stream is active; with no
                                    // streams the sample is reported with 0 ms.
                                    int sampleElapsedMs = estimator.streamCount > 0 ? (int) (elapsedRealtime - estimator.sampleStartTimeMs) : 0;
                                    long sampleBytes = estimator.sampleBytesTransferred;
                                    long bitrateEstimate = estimator.bitrateEstimate;
                                    // The pending sample is reported before the counters and
                                    // percentile window below are reset for the new network type.
                                    estimator.maybeNotifyBandwidthSample(sampleElapsedMs, sampleBytes, bitrateEstimate);
                                    estimator.sampleStartTimeMs = elapsedRealtime;
                                    estimator.sampleBytesTransferred = 0L;
                                    estimator.totalBytesTransferred = 0L;
                                    estimator.totalElapsedTimeMs = 0L;
                                    PercentileWindow percentileWindow = estimator.percentileWindow;
                                    percentileWindow.samples.clear();
                                    percentileWindow.sortOrder = -1;
                                    percentileWindow.nextSampleIndex = 0;
                                    percentileWindow.totalWeight = 0;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                case 5:
                    loadFontMetadata();
                    return;
                case 6:
                    ((MethodChannel.Result) ((MainThreadResult) this.payload).delegate).notImplemented();
                    return;
                case 7:
                    ((CameraPreviewView) this.payload).updateTransform();
                    return;
                case 8:
                    CountdownWidgetConfigureActivity activity = (CountdownWidgetConfigureActivity) this.payload;
                    // The catalog is reloaded only while the activity is not finishing.
                    if (!activity.isFinishing()) {
                        activity.loadEvents();
                    }
                    return;
                case 9:
                    ((SwipeDismissLayout) this.payload).onCancel.invoke();
                    return;
                case 10: {
                    HtmlPreviewView view = (HtmlPreviewView) this.payload;
                    // Reports the blocked state only while the view is not released and still has
                    // a web view.
                    if (!view.disposed && view.webView != null) {
                        view.channel.invokeMethod("state", MapsKt.mapOf(new Pair("state", "blocked")), null);
                    }
                    return;
                }
                case 11: {
                    PlayerCore player = (PlayerCore) this.payload;
                    ObservableValue audioSessionState = player.audioSessionIdValue;
                    Context context = player.context;
                    String deviceInfo = ArraysUtil.deviceInfo;
                    int audioSessionId = AudioManagers.get(context).generateAudioSessionId();
                    // A failed session id (-1) is stored as 0.
                    if (audioSessionId == -1) {
                        audioSessionId = 0;
                    }

                    // Observers and renderers are updated only when the id actually changes.
                    if (((Integer) audioSessionState.get()).intValue() != audioSessionId) {
                        Integer num = (Integer) (audioSessionState.value = audioSessionId);
                        ValueChangeTask changeTask = new ValueChangeTask(audioSessionState, num, 0);
                        LooperPoster poster = (LooperPoster) audioSessionState.poster;
                        // The change is posted only while the poster's looper thread is alive; the
                        // renderer messages below are still sent.
                        if (poster.handler.getLooper().getThread().isAlive()) {
                            poster.post(changeTask);
                        }

                        // The same session id goes to renderer targets 1 and 2 with message type
                        // 10.
                        player.sendRendererMessage(1, 10, audioSessionId);
                        player.sendRendererMessage(2, 10, audioSessionId);
                    }
                    return;
                }
                case 12: {
                    AnalyticsCollector analyticsListener = ((PlayerInternals) this.payload).analytics;
                    analyticsListener.sendEvent(analyticsListener.currentEventTime(), 1034, new AnalyticsEvent(3));
                    return;
                }
                case 13:
                    deliverMessage();
                    return;
                case 14: {
                    PluginHandler pluginHandler = (PluginHandler) this.payload;
                    Iterable iterable = ((ConcurrentHashMap) pluginHandler.quinary).values();
                    Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        ActiveBrowserCall activeBrowserCall = (ActiveBrowserCall) it.next();
                        AtomicBoolean atomicBoolean = activeBrowserCall.completed;
                        WebView webView = activeBrowserCall.webView;
                        // compareAndSet makes the CANCELLED error reach each call's result at most
                        // once, even if another path completes it concurrently; the web view is
                        // stopped and destroyed either way.
                        if (atomicBoolean.compareAndSet(false, true)) {
                            activeBrowserCall.result.error("CANCELLED", "网页读取已取消", null);
                        }

                        webView.stopLoading();
                        webView.destroy();
                    }

                    ((ConcurrentHashMap) pluginHandler.quinary).clear();
                    return;
                }
                case 15:
                    ((android.widget.Toast) this.payload).show();
                    return;
                case 16: {
                    Function0 supplier = (Function0) this.payload;
                    TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
                    supplier.invoke();
                    return;
                }
                case 17: {
                    TogetherPlayCaptureService captureService = (TogetherPlayCaptureService) this.payload;
                    TogetherPlayCaptureService service = TogetherPlayCaptureService.instance;
                    WindowManager windowManager = captureService.getSystemService(WindowManager.class);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    displayMetrics.setTo(captureService.getResources().getDisplayMetrics());
                    int sdkInt = Build.VERSION.SDK_INT;
                    // On API 30 and later the size comes from the maximum window bounds; earlier
                    // versions read the real metrics of the default display.
                    if (sdkInt >= 30) {
                        Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
                        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
                        displayMetrics.widthPixels = bounds.width();
                        displayMetrics.heightPixels = bounds.height();
                    } else {
                        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                    }

                    // Width is taken from this first measurement and height from the second one
                    // below.
                    int width = displayMetrics.widthPixels;
                    WindowManager windowManager2 = captureService.getSystemService(WindowManager.class);
                    DisplayMetrics displayMetrics2 = new DisplayMetrics();
                    displayMetrics2.setTo(captureService.getResources().getDisplayMetrics());
                    if (sdkInt < 30) {
                        windowManager2.getDefaultDisplay().getRealMetrics(displayMetrics2);
                    } else {
                        Rect bounds2 = windowManager2.getMaximumWindowMetrics().getBounds();
                        Intrinsics.checkNotNullExpressionValue(bounds2, "getBounds(...)");
                        displayMetrics2.widthPixels = bounds2.width();
                        displayMetrics2.heightPixels = bounds2.height();
                    }

                    captureService.updateDisplaySize(width, displayMetrics2.heightPixels);
                    return;
                }
                // Dropped silently when no event sink is set.
                case 18: {
                    Object data = payload;
                    EventSink eventSink = NativeSignals.listener;
                    if (eventSink != null) {
                        eventSink.success(data);
                    }
                    return;
                }
                case 19: {
                    AnalyticsCollector collector = (AnalyticsCollector) this.payload;
                    collector.sendEvent(collector.currentEventTime(), 1028, new AnalyticsEvent(12));
                    // Listeners are released only after the final event has been sent to them.
                    collector.listeners.release();
                    return;
                }
                case 20: {
                    ServiceBinding binding = (ServiceBinding) this.payload;
                    // remove returns true only while the binding is still pending, so this path
                    // completes the callback with false at most once.
                    if (RestrictionDiagnostics.pendingWindows.remove(binding)) {
                        binding.connection.resumeWith(Boolean.FALSE);
                        return;
                    }
                    return;
                }
                case 21:
                    ((RendererTask) this.payload).execute();
                    return;
                case 22: {
                    ThreadBoundDispatcher dispatcher = (ThreadBoundDispatcher) payload;
                    dispatcher.getClass();
                    // Runs only on the dispatcher's own thread; calls from any other thread are
                    // dropped.
                    if (Thread.currentThread() != dispatcher.thread) {
                        return;
                    }
                    dispatcher.sendEvent(-1, new AnalyticsNotification(13));
                    return;
                }
                case 23:
                    FrameWatchdog watchdog = (FrameWatchdog) this.payload;
                    // After 300000 ms (five minutes) the renderer is flagged for reset and the
                    // counter restarts from 0.
                    if (watchdog.elapsedMs >= 300000) {
                        ((VideoRenderer) watchdog.owner.renderer).needsReset = true;
                        watchdog.elapsedMs = 0L;
                    }
                    return;
                case 24:
                    ((TranslatorService) this.payload).release();
                    return;
                case 25:
                    ((OfflineTranslator) this.payload).cancel();
                    return;
                case 26: {
                    AudioService audioService = (AudioService) this.payload;
                    AudioService current = AudioService.instance;
                    // Nothing is posted before the notification has been created; posting again
                    // under the same id replaces the notification shown with that id.
                    if (audioService.notificationCreated) {
                        ((NotificationManager) audioService.getSystemService("notification")).notify(1124, audioService.buildNotification());
                    }
                    return;
                }
                case 27:
                    ((PlaybackSession) this.payload).refresh();
                    return;
                case 28: {
                    WidgetController controller = ((WidgetHost) this.payload).controller;
                    // The widget refreshes only while its controller is active.
                    if (controller.isActive()) {
                        controller.refresh();
                        return;
                    }
                    return;
                }
                default:
                    CountdownGate gate = (CountdownGate) this.payload;
                    // A cancelled gate ignores the tick. Otherwise each run takes one off
                    // remaining: going from 1 to 0 finishes the gate, and going below 0 records an
                    // IllegalStateException instead.
                    synchronized (gate.lock) {
                        if (!gate.cancelled) {
                            long remaining = gate.remaining - 1;
                            gate.remaining = remaining;
                            if (remaining <= 0) {
                                if (remaining < 0) {
                                    IllegalStateException illegalState = new IllegalStateException();
                                    synchronized (gate.lock) {
                                        gate.failure = illegalState;
                                    }
                                    return;
                                }
                                gate.finish();
                                return;
                            }
                            return;
                        }
                        return;
                    }
            }
        }

        ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.payload;
        // Work that was already cancelled is not started.
        if (constraintTrackingWorker.future.isCancelled()) {
            return;
        }

        Object obj = constraintTrackingWorker.getInputData().getKeyValueMap().get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
        String className = obj instanceof String ? (String) obj : null;

        WorkLog logger = WorkLog.get();
        String tag = WorkTags.TAG;
        Intrinsics.checkNotNullExpressionValue(logger, "get()");
        // A missing or empty delegate class name completes the work as a failure.
        if (className == null || className.length() == 0) {
            logger.error(tag, "No worker to delegate to.");
            SettableFuture workFuture = constraintTrackingWorker.future;
            Intrinsics.checkNotNullExpressionValue(workFuture, "future");
            workFuture.set(new Failure());
            return;
        }

        ListenableWorker delegate = constraintTrackingWorker.getWorkerFactory().createWorkerWithDefaultFallback(constraintTrackingWorker.getApplicationContext(), className, constraintTrackingWorker.workerParameters);
        constraintTrackingWorker.delegate = delegate;
        // Failure is also the result when the worker factory cannot create the delegate.
        if (delegate == null) {
            logger.debug(tag, "No worker to delegate to.");
            SettableFuture workFuture = constraintTrackingWorker.future;
            Intrinsics.checkNotNullExpressionValue(workFuture, "future");
            workFuture.set(new Failure());
            return;
        }

        WorkManagerImpl workScheduler = WorkManagerImpl.getInstance(constraintTrackingWorker.getApplicationContext());
        WorkSpecDao workSpecStore = workScheduler.getWorkDatabase().workSpecDao();
        String id = constraintTrackingWorker.getId().toString();
        Intrinsics.checkNotNullExpressionValue(id, "id.toString()");
        WorkSpec workSpec = workSpecStore.getWorkSpec(id);
        // Without a stored work spec there are no constraints to track, so the work fails.
        if (workSpec == null) {
            SettableFuture workFuture = constraintTrackingWorker.future;
            Intrinsics.checkNotNullExpressionValue(workFuture, "future");
            String workTag = WorkTags.TAG;
            workFuture.set(new Failure());
            return;
        }

        Trackers trackers = workScheduler.getTrackers();
        Intrinsics.checkNotNullExpressionValue(trackers, "workManagerImpl.trackers");
        WorkConstraintsTracker constraintsTracker = new WorkConstraintsTracker(trackers);
        Object taskExecutor = workScheduler.getWorkTaskExecutor();
        CoroutineDispatcher dispatcher = ((TaskExecutor) taskExecutor).getTaskCoroutineDispatcher();
        Intrinsics.checkNotNullExpressionValue(dispatcher, "workManagerImpl.workTask…r.taskCoroutineDispatcher");
        Job job = WorkConstraintsTrackerKt.listen(constraintsTracker, workSpec, dispatcher, constraintTrackingWorker);
        SettableFuture listenedFuture = constraintTrackingWorker.future;
        // When the future completes in any way, the constraint listening job is cancelled on the
        // completing thread.
        RunnableTask cancelTask = new RunnableTask(1, job);
        DirectExecutor directExecutor = DirectExecutor.INSTANCE;
        listenedFuture.addListener(cancelTask, directExecutor);
        // Constraints that are unmet at start lead to a retry instead of running the delegate.
        if (!constraintsTracker.areAllConstraintsMet(workSpec)) {
            logger.debug(tag, "Constraints not met for delegate " + className + ". Requesting retry.");
            SettableFuture workFuture = constraintTrackingWorker.future;
            Intrinsics.checkNotNullExpressionValue(workFuture, "future");
            workFuture.set(new Retry());
            return;
        }

        logger.debug(tag, "Constraints met for delegate ".concat(className));
        try {
            ListenableWorker listenableWorker = constraintTrackingWorker.delegate;
            Intrinsics.checkNotNull(listenableWorker);
            ListenableFuture startFuture = listenableWorker.startWork();
            Intrinsics.checkNotNullExpressionValue(startFuture, "delegate!!.startWork()");
            // The delegate's result is handed on through CallbackTask on the worker's background
            // executor.
            startFuture.addListener(new CallbackTask(constraintTrackingWorker, 3, startFuture), constraintTrackingWorker.getBackgroundExecutor());
        } catch (Throwable th) {
            String workTag = WorkTags.TAG;
            String logMessage = LogFormatter.join("Delegated worker ", className, " threw exception in startWork.");
            if (logger.minimumLevel <= 3) {
                Log.d(workTag, logMessage, th);
            }

            // Under the lock, a startWork exception is retried if constraints became unmet
            // meanwhile, and otherwise fails the work.
            synchronized (constraintTrackingWorker.lock) {
                if (constraintTrackingWorker.areConstraintsUnmet) {
                    logger.debug(workTag, "Constraints were unmet, Retrying.");
                    SettableFuture workFuture = constraintTrackingWorker.future;
                    Intrinsics.checkNotNullExpressionValue(workFuture, "future");
                    workFuture.set(new Retry());
                } else {
                    SettableFuture workFuture = constraintTrackingWorker.future;
                    Intrinsics.checkNotNullExpressionValue(workFuture, "future");
                    workFuture.set(new Failure());
                }
            }
        }
    }
}
