/*
 * Function0 whose kind picks one of two jobs that share generic fields. Kind 0 puts the audio
 * route back to a saved PreviousState and reports the outcome through two BooleanRef flags. Any
 * other kind answers a Flutter Result with a document error; its details map classifies the phase,
 * the exception type and any errno found. Both return Unit.
 */
package app.bridge2;

import android.media.AudioManager;
import android.os.Build;
import android.system.ErrnoException;

import app.bridge.PluginBridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class CallTask implements Function0 {
    public final Object context;
    public final Serializable extra;
    public final Serializable holder;
    public final Object input;
    public final int kind;

    public CallTask(Object context, Object input, Serializable holder, Serializable extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.input = input;
        this.holder = holder;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                CallAudioRouter router = (CallAudioRouter) this.context;
                PreviousState previous = (PreviousState) this.input;
                // fallbackUsed becomes true when the saved device has gone and the default route
                // was used instead. routeMismatch becomes true when selecting the saved device did
                // not make it current.
                Ref.BooleanRef fallbackUsed = (Ref.BooleanRef) this.holder;
                Ref.BooleanRef routeMismatch = (Ref.BooleanRef) this.extra;
                PluginBridge helper = (PluginBridge) router.l;
                AudioManager audioManager = (AudioManager) helper.delegate;
                // Below Android 12 (API 31) only the speakerphone flag is restored, and a flag
                // that did not stick throws IllegalStateException.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    audioManager.setSpeakerphoneOn(previous.speaker);
                    if (audioManager.isSpeakerphoneOn() != previous.speaker) {
                        throw new IllegalStateException("Check failed.");
                    }
                } else {
                    CallCommunicationDevice device = previous.device;
                    if (device == null) {
                        helper.clearCommunicationDevice2();
                    } else {
                        int deviceId = device.deviceId;
                        ArrayList devices = helper.listCommunicationDevices();
                        if (!devices.isEmpty()) {
                            Iterator it = devices.iterator();
                            while (it.hasNext()) {
                                if (((CallCommunicationDevice) it.next()).deviceId == deviceId) {
                                    // Example: saved id 5 with available ids 3 and 5; the select
                                    // succeeds but the current id is 3, so routeMismatch is true.
                                    // A select returning false throws instead.
                                    if (helper.selectCommunicationDevice(deviceId)) {
                                        CallCommunicationDevice current = helper.currentCommunicationDevice();
                                        routeMismatch.element = !(current != null && current.deviceId == deviceId);
                                        return Unit.INSTANCE;
                                    }
                                    throw new IllegalStateException("Check failed.");
                                }
                            }
                        }
                        // Previous device no longer available: fall back to the default route
                        helper.clearCommunicationDevice2();
                        fallbackUsed.element = true;
                    }
                }
                break;
            }
            default: {
                MethodChannel.Result result = (MethodChannel.Result) this.context;
                String code = (String) this.input;
                String phase = (String) this.holder;
                Exception exception = (Exception) this.extra;
                String errorClass;
                // Unknown or null phases are reported as "other", limiting documentPhase to five
                // values.
                if (SetsKt.setOf(new String[]{"source_validation", "picker_launch", "document_copy", "document_delete"}).contains(phase)) {
                    errorClass = phase;
                } else {
                    errorClass = "other";
                }

                // FileNotFoundException is tested before IOException, so a missing file reports
                // "not_found" rather than "io". An unmatched or null exception gives "other".
                Map map = MapsKt.mutableMapOf(new Pair("documentPhase", errorClass), new Pair("documentErrorClass", exception instanceof SecurityException ? "permission" : (exception instanceof FileNotFoundException ? "not_found" : (exception instanceof IOException ? "io" : (exception instanceof IllegalStateException ? "state" : (exception instanceof IllegalArgumentException ? "argument" : "other"))))));

                // Look for an errno in the first few causes
                Throwable cause = exception;
                int depth = 0;
                // Checks the exception itself and then up to three nested causes. A null link ends
                // the search without a code, because null is never an ErrnoException.
                while (depth < 4) {
                    if (!(cause instanceof ErrnoException)) {
                        cause = cause != null ? cause.getCause() : null;
                        depth++;
                        continue;
                    }
                    int errno = ((ErrnoException) cause).errno;
                    // Only codes in 0..65535 are added; e.g. errno 2 is added and a negative value
                    // is dropped. Either way the loop stops at the first ErrnoException.
                    if (errno >= 0 && errno < 65536) {
                        map.put("osErrorCode", errno);
                    }
                    break;
                }

                // No message is sent; the code plus the details map carry the error.
                result.error(code, (String) null, map);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
