/*
 * Runs one audio-routing request from a Flutter method call as a Kotlin Function0, so
 * CallAudioController can invoke it inside its route handling. The kind chosen at construction
 * picks the request: 0 routes to an explicit device id, and any other value turns the speaker
 * route on or off. Both paths read the required "owner" argument through
 * CallAudioController.getOwner. Each returns either a CallRouteResult built by the controller's
 * router or a rejected, unsupported or failed result built here.
 */
package app.bridge2;

import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

import io.flutter.plugin.common.MethodCall;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class AudioRouteTask implements Function0 {
    /**
     * 0 selects by device id; every other value takes the speaker path.
     */
    public final int kind;
    public final CallAudioController controller;
    public final MethodCall call;

    public AudioRouteTask(CallAudioController callAudioController, MethodCall methodCall, int kind) {
        this.kind = kind;
        this.controller = callAudioController;
        this.call = methodCall;
    }

    @Override
    public final Object invoke() {
        CallAudioRouter router;
        boolean enabled;
        CallRouteResult result;
        Object enabledValue;
        switch (this.kind) {
            case 0:
                CallAudioRouter deviceRouter = this.controller.router;
                MethodCall methodCall = this.call;
                String owner = CallAudioController.getOwner(methodCall);
                // "deviceId" must be present and numeric. A missing value throws
                // IllegalArgumentException and a non-number throws ClassCastException, both before
                // the router is touched.
                Object deviceId = methodCall.argument("deviceId");
                if (deviceId != null) {
                    return deviceRouter.X(((Number) deviceId).intValue(), owner);
                }
                throw new IllegalArgumentException("Required value was null.");
            default:
                router = this.controller.router;
                MethodCall methodCall2 = this.call;
                String owner2 = CallAudioController.getOwner(methodCall2);
                enabledValue = methodCall2.argument("enabled");
                if (enabledValue != null) {
                    enabled = ((Boolean) enabledValue).booleanValue();
                    router.getClass();
                    // When router.Q refuses the owner, the request ends as a rejected result with
                    // no device change; mask 14 makes it not accepted.
                    if (!router.Q(owner2)) {
                        result = new CallRouteResult(14, "rejected", false);
                    } else {
                        try {
                            // Below Android 12 (API 31) there is no communication-device list to
                            // choose from, so router.R gets the flag directly.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                result = router.R(enabled);
                            } else {
                                ArrayList devices = router.U();
                                CallCommunicationDevice device = null;
                                if (enabled) {
                                    // Speaker requested: first device of type 2
                                    Iterator it = devices.iterator();
                                    while (it.hasNext()) {
                                        Object next = it.next();
                                        if (((CallCommunicationDevice) next).deviceType == 2) {
                                            device = (CallCommunicationDevice) next;
                                            break;
                                        }
                                    }
                                } else {
                                    // Speaker off: prefer a device that is neither type 1 nor 2, else type 1
                                    Iterator it2 = devices.iterator();
                                    while (it2.hasNext()) {
                                        Object next = it2.next();
                                        // Example: devices of types 1, 7 and 2 in that order with
                                        // enabled false picks the type 7 device. If only types 1
                                        // and 2 are present, this loop finds nothing and the type
                                        // 1 fallback below is used.
                                        if (!SetsKt.setOf(new Integer[]{1, 2}).contains(((CallCommunicationDevice) next).deviceType)) {
                                            device = (CallCommunicationDevice) next;
                                            break;
                                        }
                                    }
                                    if (device == null) {
                                        Iterator it3 = devices.iterator();
                                        while (it3.hasNext()) {
                                            Object next2 = it3.next();
                                            if (((CallCommunicationDevice) next2).deviceType == 1) {
                                                device = (CallCommunicationDevice) next2;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // No matching device gives "unsupported" instead of a route
                                // attempt, e.g. a list holding only type 1 when enabled is true.
                                result = device == null ? new CallRouteResult(14, "unsupported", false) : router.X(device.deviceId, owner2);
                            }
                        } catch (Exception e) {
                            result = new CallRouteResult(14, "failed", false);
                        }
                    }
                    break;
                } else {
                    throw new IllegalArgumentException("Required value was null.");
                }
        }
        return result;
    }
}
