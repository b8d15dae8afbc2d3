/*
 * Drives the Bluetooth LE handlers of the bridge activity end to end under Robolectric: each test
 * sends a handler name and JSON through the WebView's registered native interface, runs the main
 * looper, then reads the answer from the scripts sent back to the page. setUp builds an enabled
 * adapter, one named device with a GATT service and a notifiable characteristic, and two queued
 * scan results, then launches the activity. connect() chains adapter open, scan and connection,
 * then makes the fake peripheral answer, so tests that need a live link start from it. The
 * recorded script list is static and shared, so setUp clears it and the helpers search it in the
 * order scripts were sent.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zennevio.atmos_jsbridge_enhanced.BridgeWebView;
import com.zennevio.atmos_jsbridge_enhanced.DefaultAtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE plugins of DefaultAtmosJsBridgeActivity, called as a page calls them (AtmosBridgeNative.send)
 * and read as the page gets them (_reply / _event scripts). The device is Robolectric's Bluetooth
 * shadows: an adapter that is on, a scanned "Atmos-BLE" advertising service FFF0, and a GATT server
 * with characteristic FFF1 (read, write, notify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleBridgeTest.RecordingWebView.class)
public class BleBridgeTest {

    /** Keeps every script sent to the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instance itself; setUp clears it so one
         * test's scripts never match another test's lookups.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so every script reaches the list whatever the superclass
            // does with it.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Ties together the scanned device, every request's deviceId and the deviceId fields the tests
     * expect back.
     */
    private static final String ADDR = "AA:BB:CC:DD:EE:01";
    private static final String SVC = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHR = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String DEV = "{\"deviceId\":\"" + ADDR + "\"}";
    /**
     * CH has no closing brace, so callers append fields or just "}", e.g. CH + "}" is the plain
     * read request and CH + ",\"state\":\"1\"}" turns notifications on.
     */
    private static final String CH = "{\"deviceId\":\"" + ADDR + "\",\"serviceId\":\"" + SVC + "\",\"characteristicId\":\"" + CHR + "\"";

    private ActivityController<DefaultAtmosJsBridgeActivity> controller;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Counts up per call within one test instance, giving ids cb_1, cb_2 and so on, so each _reply
     * script can be matched to exactly one request.
     */
    private int callId;

    @Before
    public void setUp() {
        RecordingWebView.scripts.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant, the LE feature flag and the enabled adapter are all set before the
        // activity is built at the end of setUp, so the plugins see them from their first call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        device = ShadowBluetoothDevice.newInstance(ADDR);
        shadowOf(device).setName("Atmos-BLE");
        service = new BluetoothGattService(UUID.fromString(SVC), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHR), PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The standard Client Characteristic Configuration descriptor; notifyReadAndWrite checks
        // the enable and disable values written to it.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        // Advertisements: flags, 16-bit service FFF0, name "Atmos", manufacturer 0x1234 data 0102;
        // a second device without the service.
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Each advertising structure is a length byte, a type byte, then data; 16-bit values are
        // little-endian, so f0 ff reads as FFF0 and 34 12 as 0x1234. The -60 is the RSSI that
        // discovery reports back.
        scanner.addScanResult(new ScanResult(device, record(2, 1, 6, 3, 3, 0xf0, 0xff, 6, 9, 'A', 't', 'm', 'o', 's',
                5, 0xff, 0x34, 0x12, 1, 2), -60, 0));
        // Carries only the flags structure, so a service filter on FFF0 drops it and discovery
        // reports one device.
        scanner.addScanResult(new ScanResult(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02"), record(2, 1, 6), -70, 0));

        // setup() takes the activity to resumed, so its WebView and native interface exist before
        // the first call().
        controller = Robolectric.buildActivity(DefaultAtmosJsBridgeActivity.class,
                new Intent(app, DefaultAtmosJsBridgeActivity.class).putExtra("entry", "http://127.0.0.1/ble.html")).setup();
    }

    @After
    public void tearDown() {
        // Releases the device manager only when it reports attached, then destroys the activity
        // built in setUp.
        if (BluetoothDeviceManager.getInstance().isAttached()) {
            BluetoothDeviceManager.getInstance().release();
        }
        controller.destroy();
    }

    /**
     * Each int is narrowed to a byte, so 0xf0 becomes -16; parseFromBytes is a hidden platform
     * method, which is why it is reached through reflection.
     */
    private static ScanRecord record(int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, bytes));
    }

    /** The page's callHandler(name, data, cb); returns what cb receives. */
    private JSONObject call(String name, String data) throws Exception {
        String id = "cb_" + (++callId);
        ShadowWebView webView = Shadow.extract(controller.get().getWebView());
        ((BridgeWebView.JsInterface) webView.getJavascriptInterface(BridgeWebView.NATIVE_NAME)).send(name, data, id);
        // Runs posted main-thread work so the reply script is recorded before the list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first reply with this id; ids are unique within a test, so there is at most
        // one.
        for (String s : RecordingWebView.scripts) {
            if (s.startsWith("WebViewJavascriptBridge._reply(\"" + id + "\",")) {
                // Element 0 is the callback id; element 1 is the reply data string, parsed as
                // JSON.
                return new JSONObject(args(s).getString(1));
            }
        }
        throw new AssertionError("no reply to " + name);
    }

    /** The data of the last event name pushed to the page. */
    private static JSONObject event(String name) throws Exception {
        // Drains the main looper first so events posted by the last action are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        String data = null;
        // Keeps overwriting data, so the last event with this name wins; earlier ones are ignored.
        for (String s : RecordingWebView.scripts) {
            if (s.startsWith("WebViewJavascriptBridge._event(\"" + name + "\",")) {
                data = args(s).getString(1);
            }
        }
        assertNotNull("no event " + name, data);
        return new JSONObject(data);
    }

    private static JSONArray args(String script) throws Exception {
        // Wraps the text between the first '(' and the last ')' in brackets, e.g. _event("x","{}")
        // becomes ["x","{}"].
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
    }

    private static void assertReply(int code, String msg, JSONObject reply) throws Exception {
        assertEquals(code, reply.getInt("errorCode"));
        assertEquals(msg, reply.getString("errorMsg"));
    }

    private static void assertOk(JSONObject reply) throws Exception {
        // Success is error code 0 with this message.
        assertReply(0, "正常", reply);
    }

    /** openBluetoothAdapter, a scan (connect looks the device up there), createBLEConnection, then the device answers. */
    private BluetoothGatt connect() throws Exception {
        assertOk(call("openBluetoothAdapter", null));
        assertOk(call("startBluetoothDevicesDiscovery", "{}"));
        // The device must already be in the scan results, because connect looks it up there.
        assertOk(call("createBLEConnection", "{\"deviceId\":\"" + ADDR + "\",\"timeout\":\"5000\"}"));
        // The connect request opened a GATT client on the device; the first one is the link under
        // test.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt remote = Shadow.extract(gatt);
        // The service and notification support are set on the fake peripheral before the
        // connection is announced.
        remote.addDiscoverableService(service);
        remote.allowCharacteristicNotification(characteristic);
        // Announces the connection through the GATT callback, which the plugin turns into an
        // onBLEConnectionStateChange event with connected 1.
        remote.notifyConnection(ADDR);
        JSONObject state = event("onBLEConnectionStateChange");
        assertEquals(ADDR, state.getString("deviceId"));
        assertEquals(1, state.getInt("connected"));
        return gatt;
    }

    @Test
    public void callsBeforeOpenGive10000() throws Exception {
        // Before openBluetoothAdapter, both adapter queries and device queries answer 10000.
        assertReply(10000, "未初始化蓝牙适配器", call("getBluetoothAdapterState", null));
        assertReply(10000, "未初始化蓝牙适配器", call("getBLEDeviceServices", DEV));
    }

    @Test
    public void openStateAndClose() throws Exception {
        assertOk(call("openBluetoothAdapter", null));
        JSONObject state = call("getBluetoothAdapterState", null);
        assertOk(state);
        // The adapter state flags come back as strings "1" and "0", not booleans or numbers.
        assertEquals("1", state.getString("available"));
        assertEquals("0", state.getString("discovering"));

        assertOk(call("closeBluetoothAdapter", null));
        // Closing the adapter turns it off, and later calls answer 10000 again.
        assertFalse(adapter.isEnabled());
        assertReply(10000, "未初始化蓝牙适配器", call("getBluetoothAdapterState", null));
    }

    @Test
    public void discoveryReportsDevicesWithTheService() throws Exception {
        assertOk(call("openBluetoothAdapter", null));
        assertOk(call("startBluetoothDevicesDiscovery", "{\"services\":[\"" + SVC + "\"]}"));
        JSONArray found = event("onBluetoothDeviceFound").getJSONArray("devices");
        assertEquals(1, found.length());
        JSONObject d = found.getJSONObject(0);
        assertEquals(ADDR, d.getString("deviceId"));
        assertEquals("Atmos-BLE", d.getString("name"));
        // name comes from the device and localName from the advertisement, so they differ here.
        assertEquals("Atmos", d.getString("localName"));
        assertEquals(-60, d.getInt("RSSI"));
        assertEquals(SVC, d.getJSONArray("advertisServiceUUIDs").getString(0));
        // Manufacturer data is reported as hex without the 0x1234 company id.
        assertEquals("0102", d.getJSONArray("advertisData").getString(0));
        assertEquals("1", event("onBluetoothAdapterStateChange").getString("discovering"));

        JSONObject devices = call("getBluetoothDevices", null);
        assertOk(devices);
        assertEquals(1, devices.getJSONArray("devices").length());
        assertEquals(ADDR, devices.getJSONArray("devices").getJSONObject(0).getString("deviceId"));

        assertOk(call("stopBluetoothDevicesDiscovery", null));
        assertEquals("0", event("onBluetoothAdapterStateChange").getString("discovering"));
    }

    @Test
    public void discoveryWithIntervalSendsTheLastDeviceWhenDue() throws Exception {
        assertOk(call("openBluetoothAdapter", null));
        assertOk(call("startBluetoothDevicesDiscovery", "{\"services\":[\"" + SVC + "\"],\"interval\":1000}"));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Delivers a third result straight through the scan callback the plugin registered, after
        // discovery started.
        scanner.getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(
                ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:03"), record(2, 1, 6, 3, 3, 0xf0, 0xff), -65, 0));
        // Advances 1001 ms, just past the 1000 ms interval, so the batched report becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        JSONArray found = event("onBluetoothDeviceFound").getJSONArray("devices");
        // The device delivered last is expected at the end of the reported list.
        assertEquals("AA:BB:CC:DD:EE:03", found.getJSONObject(found.length() - 1).getString("deviceId"));
    }

    @Test
    public void connectListAndClose() throws Exception {
        BluetoothGatt gatt = connect();
        // An address that was never connected answers 10002.
        assertReply(10002, "没有找到指定设备", call("getBLEDeviceServices", "{\"deviceId\":\"11:22:33:44:55:66\"}"));

        JSONObject services = call("getBLEDeviceServices", DEV);
        assertOk(services);
        assertEquals(SVC, services.getJSONArray("services").getJSONObject(0).getString("uuid"));

        // The short form FFF0 is accepted and matched against the full 128-bit service UUID.
        JSONObject chars = call("getBLEDeviceCharacteristics", "{\"deviceId\":\"" + ADDR + "\",\"serviceId\":\"FFF0\"}");
        assertOk(chars);
        JSONObject c = chars.getJSONArray("characteristics").getJSONObject(0);
        assertEquals(CHR, c.getString("uuid"));
        // Properties serialise in the order read, write, notify, indicate, each as "1" or "0";
        // FFF1 lacks indicate.
        assertEquals("{\"read\":\"1\",\"write\":\"1\",\"notify\":\"1\",\"indicate\":\"0\"}", c.getJSONObject("properties").toString());

        // The device offers a second service too: asked for both, it is listed once.
        String battery = "0000180f-0000-1000-8000-00805f9b34fb";
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).addDiscoverableService(
                new BluetoothGattService(UUID.fromString(battery), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // Rediscovers so the link's service list now holds both FFF0 and the battery service.
        gatt.discoverServices();
        // Both requested services are on the same device, yet the device is expected only once.
        JSONObject connected = call("getConnectedBluetoothDevices", "{\"services\":[\"" + SVC + "\",\"" + battery + "\"]}");
        assertOk(connected);
        assertEquals(1, connected.getJSONArray("devices").length());
        assertEquals(ADDR, connected.getJSONArray("devices").getJSONObject(0).getString("deviceId"));
        assertEquals("Atmos-BLE", connected.getJSONArray("devices").getJSONObject(0).getString("name"));

        assertOk(call("closeBLEConnection", DEV));
        assertEquals(0, event("onBLEConnectionStateChange").getInt("connected"));
        // Closing the connection also closes the GATT client, and its address then answers 10002.
        assertTrue(((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed());
        assertReply(10002, "没有找到指定设备", call("getBLEDeviceServices", DEV));
    }

    @Test
    public void notifyReadAndWrite() throws Exception {
        BluetoothGatt gatt = connect();
        ShadowBluetoothGatt remote = Shadow.extract(gatt);

        assertOk(call("notifyBLECharacteristicValueChange", CH + ",\"state\":\"1\"}"));
        // Enabling notifications writes the enable value to the descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, remote.getLatestWrittenBytes());
        byte[] pushed = {(byte) 0xa1, (byte) 0xb2};
        characteristic.setValue(pushed);
        // Simulates the peripheral pushing a new value to the characteristic.
        remote.getGattCallback().onCharacteristicChanged(gatt, characteristic, pushed);
        JSONObject change = event("onBLECharacteristicValueChange");
        assertEquals(ADDR, change.getString("deviceId"));
        assertEquals(SVC, change.getString("serviceId"));
        assertEquals(CHR, change.getString("characteristicId"));
        // Values are reported as lower-case hex, so bytes a1 b2 become "a1b2".
        assertEquals("a1b2", change.getString("value"));

        characteristic.setValue(new byte[]{0x11, 0x22});
        // The read's value arrives as an onBLECharacteristicValueChange event, not in the reply.
        assertOk(call("readBLECharacteristicValue", CH + "}"));
        assertEquals("1122", event("onBLECharacteristicValueChange").getString("value"));

        assertOk(call("writeBLECharacteristicValue", CH + ",\"value\":\"0aff\"}"));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, remote.getLatestWrittenBytes());
        // "abc" has an odd number of hex digits, and the write answers 10008.
        assertReply(10008, "其余所有系统上报的异常", call("writeBLECharacteristicValue", CH + ",\"value\":\"abc\"}"));

        assertOk(call("notifyBLECharacteristicValueChange", CH + ",\"state\":\"0\"}"));
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, remote.getLatestWrittenBytes());
        // After notifications are disabled, a push gives no new event, so the last value seen is
        // still the earlier read's "1122".
        remote.getGattCallback().onCharacteristicChanged(gatt, characteristic, pushed);
        assertEquals("1122", event("onBLECharacteristicValueChange").getString("value"));
    }

    @Test
    public void connectionTimesOutWhenDeviceNeverAnswers() throws Exception {
        assertOk(call("openBluetoothAdapter", null));
        assertOk(call("startBluetoothDevicesDiscovery", "{}"));
        assertOk(call("createBLEConnection", "{\"deviceId\":\"" + ADDR + "\",\"timeout\":\"3000\"}"));
        // Advances exactly the 3000 ms timeout without the peripheral answering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, event("onBLEConnectionStateChange").getInt("connected"));
        // The timed-out GATT client must be closed, as well as a disconnected state being
        // reported.
        assertTrue(((ShadowBluetoothGatt) Shadow.extract(shadowOf(device).getBluetoothGatts().get(0))).isClosed());
    }
}
