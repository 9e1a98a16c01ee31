package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** J38-J41: companion association, BLE GATT I/O, the Bluetooth device list and standard reads, on the capability channel. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";
    private static final String EVENTS = "com.quatetra.azruiyoi/capability_events";
    private static final String LOCATOR = "0A:1B:2C:3D:4E:5F";

    private Context context;
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void waitFor(DartExecutor.Reply reply) {
        for (int i = 0; i < 200 && !reply.done; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GATT connection the app opened to the device, once the device reports it connected. */
    private BluetoothGatt connectedGatt(BluetoothGattService service) {
        BluetoothDevice device = adapter.getRemoteDevice(LOCATOR);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertFalse("the app opened no GATT connection", gatts.isEmpty());
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(LOCATOR);
        return gatt;
    }

    @Test
    public void companionAssociationIsRequestedAndListedByFingerprint() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature("android.software.companion_device_setup", true);
        AppHarness app = new AppHarness();
        CompanionDeviceManager companion = app.activity.getSystemService(CompanionDeviceManager.class);

        DartExecutor.Reply request = app.dart.dartCall(CAPABILITY, "requestCompanionAssociation", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(request.done);
        assertNotNull("no association was asked of the system", shadowOf(companion).getLastAssociationCallback());
        shadowOf(companion).addAssociation("0a:1b:2c:3d:4e:5f");
        AndroidSide.result(Activity.RESULT_OK, new Intent(), null);
        assertEquals("success", request.kind);
        assertEquals(Boolean.TRUE, request.value);

        DartExecutor.Reply list = app.call(CAPABILITY, "listCompanionAssociations", null);
        assertEquals("success", list.kind);
        List<?> associations = (List<?>) list.value;
        assertEquals(1, associations.size());
        Map<?, ?> association = (Map<?, ?>) associations.get(0);
        assertEquals(sha256("0a:1b:2c:3d:4e:5f"), association.get("fingerprint"));
        assertEquals("已关联设备", association.get("displayName"));
    }

    @Test
    public void gattWriteSendsTheDecodedBytesToTheCharacteristic() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppHarness app = new AppHarness();
        UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID characteristicUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        byte[] command = {0x01, 0x7f, (byte) 0xa5};
        Map<String, Object> args = new HashMap<>();
        args.put("locator", LOCATOR);
        args.put("serviceUuid", serviceUuid.toString());
        args.put("characteristicUuid", characteristicUuid.toString());
        args.put("valueBase64", Base64.getEncoder().encodeToString(command));

        DartExecutor.Reply write = app.dart.dartCall(CAPABILITY, "gattWrite", args);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = connectedGatt(service);
        waitFor(write);

        assertEquals(write.toString(), "success", write.kind);
        Map<?, ?> value = (Map<?, ?>) write.value;
        assertEquals("write", value.get("operation"));
        assertEquals(sha256(LOCATOR), value.get("fingerprint"));
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue("the connection is closed after the reply", shadowOf(gatt).isClosed());
    }

    /** J40: the nearby-devices ask is answered by the user's grant; then the known devices are listed and their state changes reach Dart. */
    @Test
    public void knownDevicesListBondedAndLinkedDevicesAndStateChangesReachDart() throws Exception {
        BluetoothDevice headset = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(headset).setName("Desk Speaker");
        BluetoothDevice band = adapter.getRemoteDevice(LOCATOR);
        shadowOf(band).setName("Band");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singletonList(headset)));
        AppHarness app = new AppHarness();
        DartExecutor.Reply nearby = app.dart.dartCall(CAPABILITY, "requestNearbyDevices", null);
        AndroidSide.grant(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(Boolean.TRUE, nearby.value);

        assertEquals("success", app.call(EVENTS, "listen", null).kind);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, band));
        shadowOf(Looper.getMainLooper()).idle();
        DartExecutor.Message event = null;
        for (DartExecutor.Message message : app.dart.messagesToDart()) {
            if (EVENTS.equals(message.channel) && "event".equals(message.method)) event = message;
        }
        assertNotNull("no Bluetooth event reached Dart", event);
        Map<?, ?> payload = (Map<?, ?>) event.arguments;
        assertEquals("bluetoothStateChanged", payload.get("event"));
        assertEquals(BluetoothDevice.ACTION_ACL_CONNECTED, payload.get("action"));
        assertEquals(sha256(LOCATOR), payload.get("fingerprint"));

        DartExecutor.Reply list = app.dart.dartCall(CAPABILITY, "listKnownDevices", null);
        // The profile proxies get 1.8 s to answer.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(list.toString(), "success", list.kind);
        Map<?, ?> value = (Map<?, ?>) list.value;
        assertEquals("ok", value.get("status"));
        Map<String, Map<?, ?>> byLocator = new HashMap<>();
        for (Object device : (List<?>) value.get("devices")) {
            byLocator.put((String) ((Map<?, ?>) device).get("locator"), (Map<?, ?>) device);
        }
        assertEquals(2, byLocator.size());
        assertEquals("Desk Speaker", byLocator.get("11:22:33:44:55:66").get("displayName"));
        assertEquals(Boolean.FALSE, byLocator.get("11:22:33:44:55:66").get("connected"));
        assertEquals("Band", byLocator.get(LOCATOR).get("displayName"));
        assertEquals(Boolean.TRUE, byLocator.get(LOCATOR).get("connected"));
    }

    @Test
    public void standardBatteryReadAnswersTheLevelAndRefusesASecondReadMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppHarness app = new AppHarness();
        UUID batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        UUID batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
        BluetoothGattService service = new BluetoothGattService(batteryService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(batteryLevel,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[] {87});
        service.addCharacteristic(level);
        Map<String, Object> args = new HashMap<>();
        args.put("locator", LOCATOR);
        args.put("requestId", "read-1");
        args.put("operation", "battery");

        Map<String, Object> lowercase = new HashMap<>(args);
        lowercase.put("locator", LOCATOR.toLowerCase());
        DartExecutor.Reply invalid = app.call(CAPABILITY, "readStandardBluetooth", lowercase);
        assertEquals("INVALID_ARGUMENT", invalid.errorCode);

        DartExecutor.Reply read = app.dart.dartCall(CAPABILITY, "readStandardBluetooth", args);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(read.done);
        Map<String, Object> second = new HashMap<>(args);
        second.put("requestId", "read-2");
        DartExecutor.Reply busy = app.call(CAPABILITY, "readStandardBluetooth", second);
        assertEquals("DEVICE_BUSY", busy.errorCode);

        connectedGatt(service);
        waitFor(read);
        assertEquals(read.toString(), "success", read.kind);
        Map<?, ?> value = (Map<?, ?>) read.value;
        assertEquals("battery", value.get("operation"));
        assertEquals(87, value.get("batteryLevel"));
        assertEquals(sha256(LOCATOR), value.get("fingerprint"));
    }
}
