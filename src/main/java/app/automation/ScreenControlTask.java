package app.automation;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import app.bluetooth.CaptureHandle;
import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;
import app.capture.FrameHandler;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import app.pages.PageStore;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScreenControlTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;
    public final Serializable payload;
    public final Object handle;
    public final String key;
    public final Object extra;
    public final Object callback;

    // kind 1: starts the capture and reports a failed start
    public ScreenControlTask(CaptureHandle service, Function0 start, BooleanRef cancelFlag, ObjectRef sink, ObjectRef displayHolder, MethodChannel.Result result, String sessionId) {
        this.kind = 1;
        this.target = cancelFlag;
        this.context = start;
        this.payload = sink;
        this.handle = service;
        this.key = sessionId;
        this.extra = displayHolder;
        this.callback = result;
    }

    // kind 0: loads a page in a new WebView
    public ScreenControlTask(PluginHandler bridge, PageStore state, TimeBudget budget, MethodChannel.Result callback, String id, String url, AtomicBoolean cancelled) {
        this.kind = 0;
        this.target = cancelled;
        this.context = bridge;
        this.key = id;
        this.callback = callback;
        this.handle = state;
        this.extra = budget;
        this.payload = url;
    }

    // kind 2: reports the end of a capture
    public ScreenControlTask(TogetherPlayCaptureService service, String code, FrameHandler frameHandler, String expectedId, Function3 errorSink, Map requestParams, String message) {
        this.kind = 2;
        this.target = service;
        this.key = code;
        this.context = frameHandler;
        this.payload = expectedId;
        this.callback = errorSink;
        this.handle = requestParams;
        this.extra = message;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                final AtomicBoolean atomicBoolean = (AtomicBoolean) this.target;
                final PluginHandler pluginHandler = (PluginHandler) this.context;
                final String callId = this.key;
                final MethodChannel.Result methodResult = (MethodChannel.Result) this.callback;
                final PageStore pageStore = (PageStore) this.handle;
                final TimeBudget timeBudget = (TimeBudget) this.extra;
                final String url = (String) this.payload;
                if (atomicBoolean.get()) {
                    break;
                }
                final MainActivity mainActivity = (MainActivity) pluginHandler.activity;
                final WebView webView = new WebView(mainActivity);
                final AtomicInteger atomicInteger = new AtomicInteger(0);
                final WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(false);
                settings.setAllowContentAccess(false);
                settings.setMixedContentMode(1);
                settings.setMediaPlaybackRequiresUserGesture(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(false);
                settings.setSupportMultipleWindows(false);
                settings.setCacheMode(2);
                webView.setDownloadListener(new NoopDownloadListener());
                webView.setWebChromeClient(new PermissiveChromeClient());
                webView.setWebViewClient(new SearchWebViewClient(pluginHandler, atomicBoolean, methodResult, callId, pageStore, webView, atomicInteger, timeBudget));
                // A previous call under the same id is cancelled and its WebView destroyed
                final ActiveBrowserCall activeBrowserCall = (ActiveBrowserCall) ((ConcurrentHashMap) pluginHandler.activeCalls).put(callId, new ActiveBrowserCall(webView, atomicBoolean, methodResult, pageStore));
                if (activeBrowserCall != null) {
                    if (activeBrowserCall.completed.compareAndSet(false, true)) {
                        activeBrowserCall.result.error("CANCELLED", "网页读取已取消", (Object) null);
                    }
                    activeBrowserCall.webView.destroy();
                }
                webView.loadUrl(url);
                break;
            }
            case 1: {
                final BooleanRef booleanRef = (BooleanRef) this.target;
                final Function0 supplier2 = (Function0) this.context;
                final ObjectRef audioRecordHolder = (ObjectRef) this.payload;
                final CaptureHandle captureHandle = (CaptureHandle) this.handle;
                final String sessionId = this.key;
                final ObjectRef audioRecordHolder2 = (ObjectRef) this.extra;
                final MethodChannel.Result methodResult2 = (MethodChannel.Result) this.callback;
                if (booleanRef.element) {
                    break;
                }
                try {
                    supplier2.invoke();
                }
                catch (SecurityException ex) {
                    CaptureHandle.finish(booleanRef, audioRecordHolder, captureHandle, sessionId, audioRecordHolder2, methodResult2, null, "", 64);
                }
                catch (Exception ex2) {
                    CaptureHandle.finish(booleanRef, audioRecordHolder, captureHandle, sessionId, audioRecordHolder2, methodResult2, null, "", 64);
                }
                break;
            }
            default: {
                final TogetherPlayCaptureService togetherPlayCaptureService = (TogetherPlayCaptureService) this.target;
                final String code = this.key;
                final FrameHandler frameHandler = (FrameHandler) this.context;
                final String expectedId = (String) this.payload;
                final Function3 errorSink = (Function3) this.callback;
                final Map requestParams = (Map) this.handle;
                final String message = (String) this.extra;
                togetherPlayCaptureService.captureInProgress.set(false);
                Log.i("ScreenControl", "capture session=" + togetherPlayCaptureService.sessionId + " code=" + ((code == null) ? "SUCCESS" : code));
                final TogetherPlayAccessibilityService accessibilityService = TogetherPlayAccessibilityService.instance;
                if (accessibilityService != null) {
                    accessibilityService.endPlanCapture(frameHandler);
                }
                final String sessionId = togetherPlayCaptureService.sessionId;
                // The result only goes out if the capture session is still the expected one
                if (expectedId != null && !StringsKt.isBlank(expectedId) && Intrinsics.areEqual(sessionId, expectedId)) {
                    errorSink.invoke(requestParams, code, message);
                    break;
                }
                errorSink.invoke(null, "CAPTURE_REVOKED", "屏幕共享会话已失效");
                break;
            }
        }
    }
}
