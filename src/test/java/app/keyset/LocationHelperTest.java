package app.keyset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;

import app.automation.NodeTreeSnapshotter;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    static final class Replies implements MethodChannel.Result {
        final List<Object> replies = new ArrayList<>();

        @Override
        public void success(Object result) {
            replies.add(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            replies.add(code);
        }

        @Override
        public void notImplemented() {
            replies.add("notImplemented");
        }
    }

    private static Location fix(long ageMillis, double latitude, boolean withAccuracy) {
        Location location = new Location("network");
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        if (withAccuracy) {
            location.setAccuracy(25f);
        }
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMillis * 1_000_000L);
        return location;
    }

    @Test
    public void onlyAFreshValidFixIsDeliveredAndOnlyOnce() {
        LocationHelper helper = new LocationHelper();
        helper.setHolder(RuntimeEnvironment.getApplication());
        Replies result = new Replies();
        NodeTreeSnapshotter request = new NodeTreeSnapshotter();
        int[] stopped = {0, 0};
        ((List) request.cache).add((callbacks.Supplier2) () -> stopped[0]++);
        request.context = (app.text.LocationUpdates) () -> stopped[1]++;

        // Too old, no accuracy, or out of range: nothing happens.
        LocationHelper.handleLocation(request, result, helper, false, fix(60_001L, 52.5, true));
        LocationHelper.handleLocation(request, result, helper, false, fix(1_000L, 52.5, false));
        LocationHelper.handleLocation(request, result, helper, false, fix(1_000L, 91.0, true));
        LocationHelper.handleLocation(request, result, helper, false, null);
        assertTrue(result.replies.isEmpty());

        LocationHelper.handleLocation(request, result, helper, true, fix(2_000L, 52.5, true));
        Map reply = (Map) result.replies.get(0);
        assertEquals(52.5, reply.get("latitude"));
        assertEquals(true, reply.get("background"));
        assertEquals(true, reply.get("isApproximate"));
        assertEquals(1, stopped[0]);
        assertEquals(1, stopped[1]);
        assertTrue(((List) request.cache).isEmpty());

        // The request has delivered: a timeout afterwards answers nothing.
        LocationHelper.failRequest(request, result, helper, true, null, "LOCATION_TIMEOUT", "m");
        assertEquals(1, result.replies.size());
    }

    @Test
    public void aRequestEndedWithoutAFixAnswersItsError() {
        LocationHelper helper = new LocationHelper();
        Replies result = new Replies();
        NodeTreeSnapshotter request = new NodeTreeSnapshotter();
        request.context = (app.text.LocationUpdates) () -> { };
        LocationHelper.failRequest(request, result, helper, false, null, "CAPABILITY_UNAVAILABLE", "m");
        assertEquals("CAPABILITY_UNAVAILABLE", result.replies.get(0));
    }
}
