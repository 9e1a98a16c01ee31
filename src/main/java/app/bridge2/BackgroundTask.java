/*
 * A Runnable that holds up to five untyped arguments and runs one of three jobs chosen by type.
 * Type 0 starts a Flutter engine for a CountdownWidgetWorker, attaches a CountdownWidgetPlugin to
 * it and runs a Dart entrypoint. It stores the engine and the plugin in the given ObjectRef
 * holders, and it counts a latch down when it exits early or fails. Type 1 answers a pending
 * web-page call with a timeout error at most once and releases that call's web view. Any other
 * type applies WorkManager's update policy to uniquely named work and marks an OperationImpl with
 * the outcome.
 */
package app.bridge2;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import com.quatetra.azruiyoi.CountdownWidgetWorker;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.automation.ActiveBrowserCall;
import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.CollectionsKt;
import androidx.work.Configuration;
import app.quavinix.FlutterInitializer;
import app.handler.SwitchingFunction;
import app.pages.PageStore;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import androidx.work.impl.OperationImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.WorkInfo;
import app.update.WorkUpdater;
import kotlin.jvm.functions.Function0;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.Operation;
import androidx.work.WorkRequest;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch of run: 0, 1, or any other value for the work-update branch.
     */
    public final int type;
    /**
     * The five slots are untyped. Each branch of run casts them to the types it expects, so a
     * mismatch with type throws ClassCastException.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    /**
     * Arguments are stored in order: obj, obj2, obj3, serializable and obj4 go to arg1 through
     * arg5, and i becomes type.
     */
    public BackgroundTask(Object obj, Object obj2, Object obj3, Serializable serializable, Object obj4, int i) {
        this.type = i;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
        this.arg4 = serializable;
        this.arg5 = obj4;
    }

    /**
     * Fixes type to 1. The flag goes into arg5, while the other four arguments fill arg1 to arg4.
     */
    public BackgroundTask(AtomicBoolean atomicBoolean, PluginHandler pluginHandler, String str, MethodChannel.Result methodResult, PageStore pageStore) {
        this.type = 1;
        this.arg5 = atomicBoolean;
        this.arg1 = pluginHandler;
        this.arg2 = str;
        this.arg3 = methodResult;
        this.arg4 = pageStore;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                CountdownWidgetWorker countdownWidgetWorker = (CountdownWidgetWorker) this.arg1;
                CountDownLatch countDownLatch = (CountDownLatch) this.arg2;
                Ref.ObjectRef audioRecordHolder = (Ref.ObjectRef) this.arg3;
                Ref.ObjectRef audioRecordHolder2 = (Ref.ObjectRef) this.arg4;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.arg5;
                try {
                    // A stopped worker gets no engine. The latch is still counted down so a thread
                    // awaiting it is not held.
                    if (countdownWidgetWorker.isStopped()) {
                        countDownLatch.countDown();
                        return;
                    }
                    FlutterLoader flutterLoader = FlutterInitializer.getInstance().loader;
                    // startInitialization followed by ensureInitializationComplete blocks until
                    // the loader is ready, which the engine and findAppBundlePath below depend on.
                    flutterLoader.startInitialization(countdownWidgetWorker.getApplicationContext());
                    flutterLoader.ensureInitializationComplete(countdownWidgetWorker.getApplicationContext(), null);
                    Context applicationContext = countdownWidgetWorker.getApplicationContext();
                    // The engine goes into the first holder, so code sharing that ObjectRef can
                    // reach it after run returns.
                    audioRecordHolder.element = new FlutterEngine(applicationContext);
                    Context applicationContext2 = countdownWidgetWorker.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                    SwitchingFunction switchingFunction = new SwitchingFunction(atomicBoolean, 1, countDownLatch);
                    CountdownWidgetPlugin countdownWidgetPlugin = new CountdownWidgetPlugin(applicationContext2, switchingFunction);
                    Object obj = audioRecordHolder.element;
                    Intrinsics.checkNotNull(obj);
                    BinaryMessenger binaryMessenger = ((FlutterEngine) obj).getDartExecutor().getBinaryMessenger();
                    Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
                    // The plugin is attached before the entrypoint runs, so its channel handlers
                    // exist when the Dart code first sends messages.
                    countdownWidgetPlugin.attach(binaryMessenger);
                    audioRecordHolder2.element = countdownWidgetPlugin;
                    Object obj2 = audioRecordHolder.element;
                    Intrinsics.checkNotNull(obj2);
                    ((FlutterEngine) obj2).getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(flutterLoader.findAppBundlePath(), "package:azruiyoi_mobile/local_core/calendar/countdown_widget_background.dart", "countdownWidgetBackgroundMain"));
                    return;
                } catch (Exception unused) {
                    countDownLatch.countDown();
                    return;
                }
            case 1:
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.arg5;
                PluginHandler pluginHandler = (PluginHandler) this.arg1;
                String str = (String) this.arg2;
                MethodChannel.Result methodResult = (MethodChannel.Result) this.arg3;
                PageStore pageStore = (PageStore) this.arg4;
                // Only the first thread to move the flag from false to true sends the timeout
                // reply. If the flag is already true, nothing happens, so this path replies at
                // most once.
                if (atomicBoolean2.compareAndSet(false, true)) {
                    // quinary is used as a map from str to the active call. When an entry exists,
                    // its web view is released under the same key.
                    ActiveBrowserCall activeBrowserCall = (ActiveBrowserCall) ((ConcurrentHashMap) pluginHandler.quinary).get(str);
                    if (activeBrowserCall != null) {
                        pluginHandler.releaseWebView(activeBrowserCall.webView, str);
                    }
                    // Replies with code WEB_PAGE_TIMEOUT and a fixed message. The details are the
                    // page store's snapshot, or null when there is no store.
                    methodResult.error("WEB_PAGE_TIMEOUT", "网页加载超时，请稍后重试", pageStore != null ? pageStore.snapshot() : null);
                    return;
                }
                return;
            default:
                WorkManagerImpl workScheduler = (WorkManagerImpl) this.arg1;
                String str2 = (String) this.arg2;
                OperationImpl multiRoleWrapper = (OperationImpl) this.arg3;
                Function0 enqueueAction = (Function0) this.arg4;
                WorkRequest workRequestData = (WorkRequest) this.arg5;
                Intrinsics.checkNotNullParameter(workRequestData, "$workRequest");
                WorkDatabase workDatabase = workScheduler.getWorkDatabase();
                WorkSpecDao workSpecStore = workDatabase.workSpecDao();
                // Looks up every stored spec under this unique work name. More than one spec
                // fails, none enqueues the request fresh, and exactly one is updated.
                List idAndStates = workSpecStore.getWorkSpecIdAndStatesForName(str2);
                // Example: two specs under the name form a chain, so a size of 2 marks the
                // operation FAILURE and changes nothing.
                if (idAndStates.size() > 1) {
                    UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Can't apply UPDATE policy to the chains of work.");
                    multiRoleWrapper.markState(new Operation.State.FAILURE(unsupportedOperationException));
                    return;
                }
                WorkSpec.IdAndState workIdAndState = (WorkSpec.IdAndState) CollectionsKt.firstOrNull(idAndStates);
                if (workIdAndState == null) {
                    // With no existing work, the request is enqueued as new. This task does not
                    // mark the operation on this path.
                    enqueueAction.invoke();
                    return;
                }
                String id = workIdAndState.id;
                WorkSpec workSpecEntry = workSpecStore.getWorkSpec(id);
                // If the id from the name lookup has no spec, the operation fails with an
                // IllegalStateException that names both the id and the name.
                if (workSpecEntry == null) {
                    String str3 = "WorkSpec with " + id + ", that matches a name \"" + str2 + "\", wasn't found";
                    IllegalStateException illegalStateException = new IllegalStateException(str3);
                    multiRoleWrapper.markState(new Operation.State.FAILURE(illegalStateException));
                    return;
                }
                // Only an existing periodic spec is updated. A non-periodic one fails with
                // UnsupportedOperationException.
                if (!workSpecEntry.isPeriodic()) {
                    UnsupportedOperationException unsupportedOperationException2 = new UnsupportedOperationException("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.");
                    multiRoleWrapper.markState(new Operation.State.FAILURE(unsupportedOperationException2));
                    return;
                }
                // When the existing work is cancelled, the old spec is deleted and the request is
                // enqueued fresh instead of updated.
                if (workIdAndState.state == WorkInfo.State.CANCELLED) {
                    workSpecStore.delete(id);
                    enqueueAction.invoke();
                    return;
                }
                // The new spec keeps the existing id, so the update replaces that work in place,
                // and it takes the rest of its content from the request's spec.
                WorkSpec updatedSpec = new WorkSpec(workIdAndState.id, workRequestData.getWorkSpec());
                try {
                    Processor processor = workScheduler.getProcessor();
                    Intrinsics.checkNotNullExpressionValue(processor, "processor");
                    Configuration workConfiguration = workScheduler.getConfiguration();
                    Intrinsics.checkNotNullExpressionValue(workConfiguration, "configuration");
                    List list = workScheduler.getSchedulers();
                    Intrinsics.checkNotNullExpressionValue(list, "schedulers");
                    // Any throwable from this block, including the non-null checks above, is
                    // recorded as FAILURE. Only a completed update marks SUCCESS.
                    WorkUpdater.updateWorkSpec(processor, workDatabase, workConfiguration, list, updatedSpec, workRequestData.getTags());
                    multiRoleWrapper.markState(Operation.SUCCESS);
                } catch (Throwable th) {
                    multiRoleWrapper.markState(new Operation.State.FAILURE(th));
                }
                return;
        }
    }
}
