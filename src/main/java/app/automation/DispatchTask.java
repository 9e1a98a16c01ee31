package app.automation;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.hardware.display.VirtualDisplay;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.ImageReader;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

import app.capture.FrameHandler;
import app.input.TogetherPlayFrameCleaner;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object obj, int i, Object obj2) {
        this.taskId = i;
        this.target = obj;
        this.argument = obj2;
    }

    private final void removePendingFuture() {
        i3.b_2 registry = (i3.b_2) this.target;
        F3.u_2 future = (F3.u_2) this.argument;
        synchronized ((HashSet) registry.l_3) {
            ((HashSet) registry.l_3).remove(future);
        }
    }

    @Override
    public final void run() {
        String stateUrl = null;
        boolean matches = false;
        int result = 1;
        switch (this.taskId) {
            case 0: {
                TogetherPlayAccessibilityService accessibilityService = (TogetherPlayAccessibilityService) this.target;
                String str2 = (String) this.argument;
                Pair pendingState = accessibilityService.pendingState;
                if (Intrinsics.areEqual(pendingState != null ? (String) pendingState.getFirst() : stateUrl, str2)) {
                    View requestExecutor = accessibilityService.requestExecutor;
                    if (requestExecutor != null && !requestExecutor.isEnabled()) {
                        View executorView = accessibilityService.requestExecutor;
                        if (executorView != null) {
                            executorView.setEnabled(true);
                        }
                        TextView requestIdView = accessibilityService.requestId;
                        if (requestIdView != null) {
                            requestIdView.setEnabled(true);
                        }
                        accessibilityService.feedback().show("\u6682\u672a\u786e\u8ba4\u53d1\u9001\u7ed3\u679c\uff0c\u8bf7\u91cd\u8bd5\u3002");
                    }
                }
                break;
            }
            case 1:
                ((MethodChannel.Result) this.target).success((List) this.argument);
                break;
            case 2: {
                TogetherPlayAccessibilityService accessibilityService = (TogetherPlayAccessibilityService) this.target;
                FrameHandler frameHandler = (FrameHandler) this.argument;
                TogetherPlayCaptureService captureInstance = TogetherPlayCaptureService.instance;
                if (accessibilityService != null) {
                    accessibilityService.endPlanCapture(frameHandler);
                }
                break;
            }
            case 3: {
                TogetherPlayCaptureService captureService = (TogetherPlayCaptureService) this.target;
                MediaProjection mediaProjection = (MediaProjection) this.argument;
                CaptureErrorCallback captureErrorCallback = captureService.captureCallback;
                if (captureErrorCallback != null) {
                    captureErrorCallback.reportError("CAPTURE_REVOKED", "\u753b\u9762\u5171\u4eab\u5df2\u505c\u6b62\uff0c\u8bf7\u91cd\u65b0\u5f00\u542f");
                }
                VirtualDisplay virtualDisplay = captureService.virtualDisplay;
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                captureService.virtualDisplay = null;
                ImageReader imageReader = captureService.imageReader;
                if (imageReader != null) {
                    imageReader.close();
                }
                captureService.imageReader = null;
                if (mediaProjection != null) {
                    try {
                        mediaProjection.stop();
                    } catch (Throwable throwable) {
                        ResultKt.createFailure(throwable);
                    }
                }
                File cacheDir = captureService.getCacheDir();
                TogetherPlayFrameCleaner.clearFrameFiles(cacheDir, captureService.sessionId);
                HandlerThread handlerThread = captureService.captureThread;
                if (handlerThread != null) {
                    handlerThread.quitSafely();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("captureThread");
                    throw null;
                }
            }
            case 4: {
                R0.i_2 metricsListener = (R0.i_2) this.target;
                TrackChangeEvent trackChangeEvent = (TrackChangeEvent) this.argument;
                metricsListener.d.reportTrackChangeEvent(trackChangeEvent);
                break;
            }
            case 5: {
                R0.i_2 metricsListener = (R0.i_2) this.target;
                NetworkEvent networkEvent = (NetworkEvent) this.argument;
                metricsListener.d.reportNetworkEvent(networkEvent);
                break;
            }
            case 6: {
                R0.i_2 metricsListener = (R0.i_2) this.target;
                PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) this.argument;
                metricsListener.d.reportPlaybackErrorEvent(playbackErrorEvent);
                break;
            }
            case 7: {
                R0.i_2 metricsListener = (R0.i_2) this.target;
                PlaybackMetrics playbackMetrics = (PlaybackMetrics) this.argument;
                metricsListener.d.reportPlaybackMetrics(playbackMetrics);
                break;
            }
            case 8: {
                R0.i_2 metricsListener = (R0.i_2) this.target;
                PlaybackStateEvent playbackStateEvent = (PlaybackStateEvent) this.argument;
                metricsListener.d.reportPlaybackStateEvent(playbackStateEvent);
                break;
            }
            case 9: {
                S0.p_2 listener = (S0.p_2) this.target;
                synchronized ((Q0.d_2) this.argument) {
                }
                Q0.y_2 player = listener.b;
                String utilTag = M0.I_2.a;
                R0.d_2 collector = player.k.r;
                collector.N(collector.K((c1.E_2) collector.n.o), 1013, new R0.b_2(17));
                break;
            }
            case 10: {
                S0.p_2 listener = (S0.p_2) this.target;
                Q0.c_2 counters = (Q0.c_2) this.argument;
                Q0.y_2 player = listener.b;
                String utilTag = M0.I_2.a;
                D2.c_2.h(player.k.E, counters);
                break;
            }
            case 11: {
                D2.n_2 routingListener = (D2.n_2) this.target;
                AudioDeviceInfo audioDeviceInfo = ((AudioRouting) this.argument).getRoutedDevice();
                if (audioDeviceInfo != null) {
                    ((Handler) routingListener.m).post(new DispatchTask(routingListener, 12, audioDeviceInfo));
                }
                break;
            }
            case 12: {
                D2.n_2 routingListener = (D2.n_2) this.target;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.argument;
                if ((S0.w_2) routingListener.n != null) {
                    S0.d_2 capabilitiesReceiver = ((S0.C_2) ((A3.n_2) routingListener.l).l).i;
                    if (capabilitiesReceiver != null && !audioDeviceInfo.equals(capabilitiesReceiver.i)) {
                        capabilitiesReceiver.i = audioDeviceInfo;
                        Context context = capabilitiesReceiver.a;
                        J0.d_2 attributes = capabilitiesReceiver.j;
                        List list = capabilitiesReceiver.a();
                        B3.T_2 defaultCapabilities = S0.b_2.e;
                        capabilitiesReceiver.b(S0.b_2.b(context, context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")), attributes, audioDeviceInfo, list));
                    }
                }
                break;
            }
            case 13: {
                W0.q_2 sampleStream = (W0.q_2) this.target;
                W0.j_2 chunk = (W0.j_2) this.argument;
                U0.t_2 tracker = sampleStream.m;
                Uri uri = chunk.w;
                X0.c_2 playlistBundle = (X0.c_2) ((W0.k_2) tracker.l).l.n.get(uri);
                if (playlistBundle != null) {
                    X0.c_2.b(playlistBundle, uri, true);
                }
                break;
            }
            case 14: {
                X0.b_2 playlistLoader = (X0.b_2) this.target;
                Uri uri = (Uri) this.argument;
                playlistLoader.t = false;
                playlistLoader.b(uri);
                break;
            }
            case 15: {
                X4.q_2 executor = (X4.q_2) this.target;
                X4.g_2 task = (X4.g_2) this.argument;
                executor.getClass();
                try {
                    task.c.run();
                } finally {
                    executor.a(task);
                }
                break;
            }
            case 16: {
                Z0.c_2 queue = (Z0.c_2) this.target;
                DispatchTask dispatchTask = (DispatchTask) this.argument;
                queue.m.e();
                Z0.f_2 monitor = queue.l;
                synchronized (monitor.a) {
                    monitor.b();
                    dispatchTask.run();
                }
                break;
            }
            case 17: {
                Z0.r_2 renderer = (Z0.r_2) this.target;
                D2.e_2 request = (D2.e_2) this.argument;
                renderer.N.set(renderer.T(request, renderer.H, 0));
                break;
            }
            case 18:
                ((M0.h) this.target).accept(this.argument);
                break;
            case 19: {
                c1.U_2 mediaPeriod = (c1.U_2) this.target;
                k1.z seekMap = (k1.z) this.argument;
                mediaPeriod.L = mediaPeriod.C == null ? seekMap : new k1.r_2(-9223372036854775807L);
                mediaPeriod.M = seekMap.h();
                if (!mediaPeriod.U && seekMap.h() == -9223372036854775807L) {
                    matches = true;
                }
                mediaPeriod.N = matches;
                mediaPeriod.O = matches ? 7 : result;
                if (mediaPeriod.H) {
                    mediaPeriod.q.u(mediaPeriod.M, seekMap, matches);
                } else {
                    mediaPeriod.A();
                }
                break;
            }
            case 20: {
                D2.e_2 holder = (D2.e_2) this.target;
                J0.e0_2 videoSize = (J0.e0_2) this.argument;
                ((i1.c_2) holder.m).h.b(videoSize);
                break;
            }
            case 21: {
                S0.p_2 listener = (S0.p_2) this.target;
                Q0.c_2 counters = (Q0.c_2) this.argument;
                Q0.y_2 player = listener.b;
                String utilTag = M0.I_2.a;
                D2.c_2.h(player.k.F, counters);
                break;
            }
            case 22: {
                S0.p_2 listener = (S0.p_2) this.target;
                J0.e0_2 videoSize = (J0.e0_2) this.argument;
                Q0.y_2 player = listener.b;
                String utilTag = M0.I_2.a;
                player.k.m.e(25, new Q0.x_2(videoSize));
                break;
            }
            case 23: {
                S0.p_2 listener = (S0.p_2) this.target;
                Q0.d_2 counters = (Q0.d_2) this.argument;
                synchronized (counters) {
                }
                Q0.y_2 player = listener.b;
                String utilTag = M0.I_2.a;
                R0.d_2 collector = player.k.r;
                R0.a_2 eventTime = collector.K((c1.E_2) collector.n.o);
                collector.N(eventTime, 1020, new H1.g_2(eventTime, counters, 23));
                break;
            }
            case 24: {
                v2.f_2 processor = (v2.f_2) this.target;
                D2.j_2 workId = (D2.j_2) this.argument;
                synchronized (processor.k) {
                    ArrayList listeners = processor.j;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listenerObject = listeners.get(i);
                        i++;
                        ((v2.c_2) listenerObject).e(workId, false);
                    }
                }
                break;
            }
            case 25: {
                v2.r_2 worker = (v2.r_2) this.target;
                Future future = (F3.t_2) this.argument;
                if (worker.A.k instanceof F2.a_2) {
                    future.cancel(true);
                }
                break;
            }
            case 26:
                ((E1.g_2) this.target).e((Typeface) this.argument);
                break;
            case 27:
                removePendingFuture();
                break;
            case 28: {
                w2.d_2 scheduler = (w2.d_2) this.target;
                v2.k_2 token = (v2.k_2) this.argument;
                scheduler.b.v(token, 3);
                break;
            }
            default: {
                y0.b_2 sdkService = (y0.b_2) this.target;
                y0.d_2 callback = (y0.d_2) this.argument;
                sdkService.getClass();
                try {
                    String string = sdkService.c.getSharedPreferences("PermissionTokenManager.healthdata", 0).getString("token", null);
                    if (string == null) {
                        string = "";
                    }
                    callback.getClass();
                    Parcel parcelObtain = Parcel.obtain();
                    try {
                        parcelObtain.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetPermissionTokenCallback");
                        parcelObtain.writeString(string);
                        callback.c.transact(1, parcelObtain, null, 1);
                    } finally {
                        parcelObtain.recycle();
                    }
                } catch (RemoteException e) {
                    Log.e("b", "HealthDataSdkService#getPermissionToken failed: " + e.getMessage());
                }
                break;
            }
        }
    }
}
