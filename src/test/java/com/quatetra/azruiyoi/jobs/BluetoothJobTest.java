package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Companion association, BLE GATT I/O, the Bluetooth device list and standard reads, on the capability channel. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";
    private static final String EVENTS = "com.quatetra.azruiyoi/capability_events";
    private static final String LOCATOR = "0A:1B:2C:3D:4E:5F";

    @Before
    public void bluetoothOn() throws Exception {
        AndroidSide.bluetooth(json("{'enabled':true}"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) throws Exception {
        return (Map<String, Object>) DartSide.fromJson(new JSONObject(text));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, Object> args(String... pairs) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) args.put(pairs[i], pairs[i + 1]);
        return args;
    }

    @Test
    public void companionAssociationIsRequestedAndListedByFingerprint() throws Exception {
        AndroidSide.bluetooth(json("{'device':{'address':'" + LOCATOR + "','name':'Band'}}"));
        AppHarness app = new AppHarness();

        DartExecutor.Reply request = app.dart.dartCall(CAPABILITY, "requestCompanionAssociation", null);
        AndroidSide.settle();
        assertFalse(request.done);
        AndroidSide.result(Activity.RESULT_OK, new Intent(), null);
        assertEquals("success", request.kind);
        assertEquals(Boolean.TRUE, request.value);

        DartExecutor.Reply list = app.call(CAPABILITY, "listCompanionAssociations", null);
        assertEquals("success", list.kind);
        List<?> associations = (List<?>) list.value;
        assertEquals(1, associations.size());
        Map<?, ?> association = (Map<?, ?>) associations.get(0);
        assertEquals(sha256("0a:1b:2c:3d:4e:5f"), association.get("fingerprint"));
        assertEquals("Band", association.get("displayName"));
    }

    /** A write is kept by the device and read back, and a subscription's notification reaches Dart. */
    @Test
    public void gattWriteIsReadBackAndASubscriptionIsNotified() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AndroidSide.bluetooth(json("{'device':{'address':'" + LOCATOR + "','gatt':{'0000fff0-0000-1000-8000-00805f9b34fb':"
                + "{'0000fff1-0000-1000-8000-00805f9b34fb':'AA=='}}}}"));
        AppHarness app = new AppHarness();
        Map<String, Object> characteristic = args("locator", LOCATOR, "serviceUuid", "0000fff0-0000-1000-8000-00805f9b34fb",
                "characteristicUuid", "0000fff1-0000-1000-8000-00805f9b34fb");
        Map<String, Object> write = new HashMap<>(characteristic);
        write.put("valueBase64", "AX+l");

        DartExecutor.Reply written = app.call(CAPABILITY, "gattWrite", write);
        assertEquals(written.toString(), "success", written.kind);
        assertEquals("write", ((Map<?, ?>) written.value).get("operation"));
        assertEquals(sha256(LOCATOR), ((Map<?, ?>) written.value).get("fingerprint"));
        List<BluetoothGatt> gatts = shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(LOCATOR)).getBluetoothGatts();
        assertTrue("the connection is closed after the reply", shadowOf(gatts.get(0)).isClosed());
        DartExecutor.Reply read = app.call(CAPABILITY, "gattRead", characteristic);
        assertEquals("AX+l", ((Map<?, ?>) read.value).get("valueBase64"));

        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        assertEquals("subscribe", ((Map<?, ?>) app.call(CAPABILITY, "gattSubscribe", characteristic).value).get("operation"));
        Map<?, ?> notification = null;
        for (DartExecutor.Message message : app.dart.messagesToDart()) {
            Map<?, ?> event = message.arguments instanceof Map ? (Map<?, ?>) message.arguments : Map.of();
            if ("deviceNotification".equals(event.get("event"))) notification = (Map<?, ?>) event.get("payload");
        }
        assertNotNull("no notification reached Dart", notification);
        assertEquals("AX+l", notification.get("valueBase64"));

        // Subscribing again replaces the open connection, which is closed.
        app.call(CAPABILITY, "gattSubscribe", characteristic);
        gatts = shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(LOCATOR)).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(gatts.size() - 2)).isClosed());
        assertFalse(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }

    /** The nearby-devices ask is answered by the user's grant; then the known devices are listed and their state changes reach Dart. */
    @Test
    public void knownDevicesListBondedAndLinkedDevicesAndStateChangesReachDart() throws Exception {
        AndroidSide.bluetooth(json("{'device':{'address':'11:22:33:44:55:66','name':'Desk Speaker','bonded':true,'connected':true,'battery':80,'audio':true}}"));
        AppHarness app = new AppHarness();
        DartExecutor.Reply nearby = app.dart.dartCall(CAPABILITY, "requestNearbyDevices", null);
        AndroidSide.grant(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(Boolean.TRUE, nearby.value);

        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        AndroidSide.bluetooth(json("{'device':{'address':'" + LOCATOR + "','name':'Band','connected':true}}"));
        DartExecutor.Message event = null;
        for (DartExecutor.Message message : app.dart.messagesToDart()) {
            if (EVENTS.equals(message.channel) && "event".equals(message.method)) event = message;
        }
        assertNotNull("no Bluetooth event reached Dart", event);
        Map<?, ?> payload = (Map<?, ?>) event.arguments;
        assertEquals("bluetoothStateChanged", payload.get("event"));
        assertEquals(BluetoothDevice.ACTION_ACL_CONNECTED, payload.get("action"));
        assertEquals(sha256(LOCATOR), payload.get("fingerprint"));

        DartExecutor.Reply list = app.call(CAPABILITY, "listKnownDevices", null);
        assertEquals(list.toString(), "success", list.kind);
        Map<?, ?> value = (Map<?, ?>) list.value;
        assertEquals("ok", value.get("status"));
        assertEquals(Boolean.TRUE, value.get("complete"));
        Map<String, Map<?, ?>> byLocator = new HashMap<>();
        for (Object device : (List<?>) value.get("devices")) {
            byLocator.put((String) ((Map<?, ?>) device).get("locator"), (Map<?, ?>) device);
        }
        assertEquals(2, byLocator.size());
        assertEquals("Desk Speaker", byLocator.get("11:22:33:44:55:66").get("displayName"));
        assertEquals(80, byLocator.get("11:22:33:44:55:66").get("batteryLevel"));
        assertEquals("Band", byLocator.get(LOCATOR).get("displayName"));
        assertEquals(Boolean.TRUE, byLocator.get(LOCATOR).get("connected"));
        assertNull(byLocator.get(LOCATOR).get("batteryLevel"));

        // Media plays to the speaker, the one paired device of its name; with a second one of that name, to none.
        assertEquals(Map.of("fingerprint", sha256("11:22:33:44:55:66"), "confirmed", true), app.call(CAPABILITY, "getBluetoothMediaTarget", null).value);
        AndroidSide.bluetooth(json("{'device':{'address':'11:22:33:44:55:77','name':'Desk Speaker','bonded':true}}"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) app.call(CAPABILITY, "getBluetoothMediaTarget", null).value).get("confirmed"));

        AndroidSide.bluetooth(json("{'enabled':false}"));
        assertEquals("bluetooth_off", ((Map<?, ?>) app.call(CAPABILITY, "listKnownDevices", null).value).get("status"));
    }

    /** Battery and heart rate are read from a device in reach; a second read of a device still being read is refused. */
    @Test
    public void standardReadsAnswerBatteryAndHeartRateAndRefuseASecondReadMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AndroidSide.bluetooth(json("{'device':{'address':'" + LOCATOR + "','gatt':{"
                + "'0000180f-0000-1000-8000-00805f9b34fb':{'00002a19-0000-1000-8000-00805f9b34fb':'Vw=='},"
                + "'0000180d-0000-1000-8000-00805f9b34fb':{'00002a37-0000-1000-8000-00805f9b34fb':'AEg='}}}}"));
        // A device out of reach, whose connection never comes up.
        AndroidSide.bluetooth(json("{'device':{'address':'11:22:33:44:55:66'}}"));
        AppHarness app = new AppHarness();

        DartExecutor.Reply invalid = app.call(CAPABILITY, "readStandardBluetooth",
                args("locator", LOCATOR.toLowerCase(), "requestId", "read-0", "operation", "battery"));
        assertEquals("INVALID_ARGUMENT", invalid.errorCode);

        DartExecutor.Reply far = app.dart.dartCall(CAPABILITY, "readStandardBluetooth",
                args("locator", "11:22:33:44:55:66", "requestId", "read-1", "operation", "battery"));
        AndroidSide.settle();
        assertFalse(far.done);
        DartExecutor.Reply busy = app.call(CAPABILITY, "readStandardBluetooth",
                args("locator", "11:22:33:44:55:66", "requestId", "read-2", "operation", "battery"));
        assertEquals("DEVICE_BUSY", busy.errorCode);

        DartExecutor.Reply battery = app.call(CAPABILITY, "readStandardBluetooth",
                args("locator", LOCATOR, "requestId", "read-3", "operation", "battery"));
        assertEquals(battery.toString(), "success", battery.kind);
        assertEquals(87, ((Map<?, ?>) battery.value).get("batteryLevel"));
        assertEquals(sha256(LOCATOR), ((Map<?, ?>) battery.value).get("fingerprint"));
        DartExecutor.Reply heartRate = app.call(CAPABILITY, "readStandardBluetooth",
                args("locator", LOCATOR, "requestId", "read-4", "operation", "heart_rate"));
        assertEquals(heartRate.toString(), 72, ((Map<?, ?>) heartRate.value).get("heartRate"));
    }
}
