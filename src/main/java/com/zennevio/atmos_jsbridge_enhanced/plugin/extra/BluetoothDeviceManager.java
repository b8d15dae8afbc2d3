/*
 * Bridges Android Bluetooth LE to a JavaScript page through one shared manager. attach initializes
 * BleHelper and registers for adapter on/off broadcasts. startScan resets the found lists and runs
 * a UUID-filtered scan whose callback stores each sighting and, subject to the duplicate rule,
 * batches devices for reporting. connect resolves an address through the scan store, bonded
 * devices or the adapter, and its callback reports connection changes. Each event becomes JSON
 * through Gson and goes to the attached activity's callJs on the main thread; with no activity
 * attached, events are dropped.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.extra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.BluetoothGattChannel;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_ble_enhanced.callback.IBleCallback;
import com.zennevio.atmos_ble_enhanced.callback.IConnectCallback;
import com.zennevio.atmos_ble_enhanced.exception.BleException;
import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDevice;
import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDeviceStore;
import com.zennevio.atmos_ble_enhanced.scan.advertisData.IScanRecord;
import com.zennevio.atmos_ble_enhanced.scan.scanFilter.IScanCallback;
import com.zennevio.atmos_ble_enhanced.scan.scanFilter.UuidFilterLeScanFilter;
import com.zennevio.atmos_ble_enhanced.utils.HexUtil;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.OnBLECharacteristicValueChange;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.OnBLEConnectionStateChangeBean;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.OnBluetoothAdapterStateChangeBean;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.OnBluetoothDeviceFoundBean;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.WXBluetootdDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothDeviceManager {
    private static BluetoothDeviceManager instance;

    /**
     * pendingDevices must exist before deviceFoundBean, which wraps that same list object, so
     * serializing the bean shows the devices pending at that moment.
     */
    private BluetoothDeviceManager() {
        this.pendingDevices = new ArrayList<>();
        this.deviceFoundBean = new OnBluetoothDeviceFoundBean(pendingDevices);
    }

    /**
     * Creates the instance on first use, checking again inside the class lock so two threads
     * racing here build only one.
     */
    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by attach and cleared by detach; while it is non-null, events reach JavaScript.
     */
    private AtmosJsBridgeActivity activity;
    /**
     * Copied from startScan and read by the scan callback to decide whether repeat sightings are
     * reported.
     */
    private boolean allowDuplicates = false;
    /**
     * Minimum gap between device reports, set by startScan and read by reportDevice.
     */
    private int reportInterval = 0;
    /**
     * Devices already reported in the current scan when duplicates are off; startScan and release
     * clear it.
     */
    private List<WXBluetootdDevice> foundDevices = new ArrayList<>();
    private BluetoothScanDeviceStore scanDeviceStore = new BluetoothScanDeviceStore();
    private BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as ERROR, which matches neither case below and sends nothing.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // The transitional turning-on and turning-off states are ignored; only the settled on
            // and off states trigger a report.
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                notifyAdapterStateChanged();
            }
        }
    };

    public boolean isBluetoothEnabled() {
        return BleHelper.getInstance().getBluetoothAdapter().isEnabled();
    }

    public boolean isAttached() {
        return activity != null;
    }

    public boolean isScanning() {
        return scanFilter.isScanning();
    }

    public void stopScan() {
        BleHelper.getInstance().stopScan(scanFilter);
    }

    public void notifyAdapterStateChanged() {
        // The bean's constructor takes available first, so the enabled state goes there and
        // scanning becomes discovering, each as "1" or "0".
        OnBluetoothAdapterStateChangeBean b = new OnBluetoothAdapterStateChangeBean(isBluetoothEnabled() ? "1" : "0", scanFilter.isScanning() ? "1" : "0");
        dispatchToJs("onBluetoothAdapterStateChange", new Gson().toJson(b));
    }

    public void detach() {
        // Unregisters only while attached, so a repeat call does nothing instead of unregistering
        // the receiver twice.
        if (activity != null) {
            activity.unregisterReceiver(adapterStateReceiver);
            activity = null;
        }
    }

    /**
     * Built from scanDeviceStore, which holds every sighting since the last startScan, whatever
     * the duplicate setting.
     */
    public List<WXBluetootdDevice> getFoundDevices() {
        // Each call builds fresh WXBluetootdDevice objects from the store, so editing the returned
        // list does not touch the store.
        List<WXBluetootdDevice> list = new ArrayList<>();
        if (scanDeviceStore != null) {
            List<BluetoothScanDevice> scanDevices = scanDeviceStore.getDeviceListResult();
            int N = scanDevices.size();
            for (int i = 0; i < N; i++) {
                list.add(toBluetoothDevice(scanDevices.get(i)));
            }
        }
        return list;
    }

    public void attach(final AtmosJsBridgeActivity activity) {
        // A null activity leaves BleHelper uninitialized and the receiver unregistered.
        if (activity == null) {
            return;
        }
        BleHelper.getInstance().init(activity.getApplicationContext());
        this.activity = activity;
        // Only adapter state changes come through this receiver; connection and scan events arrive
        // through the BLE callbacks.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(adapterStateReceiver, filter);
    }

    /**
     * Stops scanning, turns the device's Bluetooth adapter off through disable, clears BleHelper
     * and both device records, and detaches the activity last, which ends all JS events.
     */
    public void release() {
        stopScan();
        BleHelper.getInstance().getBluetoothAdapter().disable();
        BleHelper.getInstance().clear();
        foundDevices.clear();
        scanDeviceStore.clear();
        detach();
    }

    /**
     * Shared by startScan, stopScan, isScanning and the state report; its callbacks feed the
     * store, the found list and reportDevice.
     */
    private UuidFilterLeScanFilter scanFilter = new UuidFilterLeScanFilter(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothScanDevice device) {
            // Every sighting is stored here, even one that is not reported, because connect looks
            // devices up in this store.
            scanDeviceStore.addDevice(device);
            WXBluetootdDevice bleDevice = toBluetoothDevice(device);
            // With duplicates allowed, every advertisement is reported again. Otherwise only the
            // first sighting of each address since startScan is reported.
            if (allowDuplicates) {
                reportDevice(bleDevice);
            } else {
                boolean hasAdded = false;
                int N = foundDevices.size();
                // A linear search by address; a stored device with a null ID compares as an empty
                // string through getDeviceId.
                for (int i = 0; i < N; i++) {
                    if (device.getAddress().equals(foundDevices.get(i).getDeviceId())) {
                        hasAdded = true;
                        break;
                    }
                }
                if (!hasAdded) {
                    foundDevices.add(bleDevice);
                    reportDevice(bleDevice);
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothScanDeviceStore bluetoothScanDeviceStore) {
            Log.i("BluetoothDeviceManager", "scan finish " + bluetoothScanDeviceStore);
            // Sends the adapter state again so JS gets the discovering flag as the filter now
            // reports it.
            notifyAdapterStateChanged();
        }

        @Override
        public void onScanTimeout() {
            Log.i("BluetoothDeviceManager", "scan timeout");
            // The same state report as when a scan finishes.
            notifyAdapterStateChanged();
        }
    });

    public void startScan(List<UUID> serviceUuids, boolean allowDuplicatesKey, int interval) {
        // A null or empty list skips setUuids, which leaves in force any UUIDs an earlier
        // startScan set on the filter.
        if (serviceUuids != null && serviceUuids.size() > 0) {
            scanFilter.setUuids(serviceUuids);
        }

        // The settings are stored before the scan starts, so the first onDeviceFound already uses
        // them.
        this.allowDuplicates = allowDuplicatesKey;
        this.reportInterval = interval;

        //清除缓存的已发现的设备
        foundDevices.clear();
        // This also empties connect's lookup, so a device from an earlier scan is then found only
        // through bonded devices or getRemoteDevice.
        scanDeviceStore.clear();

        BleHelper.getInstance().startScan(scanFilter);
        // Reported after starting, so discovering is read once the scan has been started.
        notifyAdapterStateChanged();
    }

    /**
     * Failure and disconnect both report connected as 0 and success as 1, keyed by the device
     * address.
     */
    private IConnectCallback connectCallback = new IConnectCallback() {
        @Override
        public void onConnectFailure(DeviceMirror deviceMirror, BleException exception) {
            notifyConnectionState(deviceMirror.getBluetoothDevice().getAddress(), false);
        }

        @Override
        public void onConnectSuccess(DeviceMirror deviceMirror) {
            notifyConnectionState(deviceMirror.getBluetoothDevice().getAddress(), true);
        }

        @Override
        public void onDisconnect(DeviceMirror deviceMirror, boolean isActiveDisConnected) {
            notifyConnectionState(deviceMirror.getBluetoothDevice().getAddress(), false);
        }
    };

    public void connect(String deviceId, int timeout) {
        // Only timeouts above 500 change the shared BleHelper config, and that value stays for
        // later connects; a timeout of 300, for example, is ignored and the previous one applies.
        if (timeout > 500) {
            BleHelper.config().setConnectTimeout(timeout);
        }

        // The scan store is tried first, so a device seen since the last startScan connects
        // through its scanned BluetoothDevice.
        BluetoothScanDevice scanDevice = scanDeviceStore.getDeviceMap().get(deviceId);
        if (scanDevice != null && scanDevice.getDevice() != null) {
            BleHelper.getInstance().connect(scanDevice.getDevice(), connectCallback);
        } else {

            // Next, bonded devices are searched by exact address; the first match connects and
            // returns.
            Set<BluetoothDevice> devices = BleHelper.getInstance().getBluetoothAdapter().getBondedDevices();
            if (devices != null && devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    if (device.getAddress().equals(deviceId)) {
                        BleHelper.getInstance().connect(device, connectCallback);
                        return;
                    }
                }
            }

            try {
                // Last, the adapter builds a device from the address itself; an address it rejects
                // throws IllegalArgumentException, which is swallowed, so no connection event
                // reaches JS.
                BluetoothDevice device = BleHelper.getInstance().getBluetoothAdapter().getRemoteDevice(deviceId);
                BleHelper.getInstance().connect(device, connectCallback);
            } catch (IllegalArgumentException ex) {
                // 无效的MAC地址
            }
        }
    }

    public void disconnect(String deviceId) {
        // Only a device that BleHelper holds a mirror for is disconnected; an unknown ID does
        // nothing and sends no event.
        DeviceMirror mirror = BleHelper.getInstance().getDeviceMirror(deviceId);
        if (mirror != null) {
            BleHelper.getInstance().disconnect(mirror.getBluetoothDevice());
        }
    }

    /**
     * mirror must not be null, since its GATT is read at once; the channel binds one service and
     * characteristic pair with the given property type.
     */
    public BluetoothGattChannel createChannel(DeviceMirror mirror, int property, UUID serviceId, UUID characteristicId) {
        return new BluetoothGattChannel.Builder().setBluetoothGatt(mirror.getBluetoothGatt())
                .setPropertyType(property)
                .setServiceUUID(serviceId)
                .setCharacteristicUUID(characteristicId)
                .builder();
    }

    /**
     * Forwards each received value to onCharacteristicChanged; failures are only logged, and a
     * null exception or null data is ignored.
     */
    public IBleCallback notifyCallback = new IBleCallback() {

        @Override
        public void onFailure(BleException exception) {
            if (exception == null) {
                return;
            }
            Log.i("BluetoothDeviceManager", "notify fail:" + exception.getDescription());
        }

        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothDevice device) {
            if (data == null) {
                return;
            }
            onCharacteristicChanged(data, bluetoothGattChannel, device);
            Log.i("BluetoothDeviceManager", "notify success:" + HexUtil.encodeHexStr(data));
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runOnMainThread(Runnable runnable) {
        // On the main thread this runs inline, so callJs happens before the call returns; from any
        // other thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void dispatchToJs(final String eventName, final String data) {
        if (activity == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because detach may clear activity after the runnable was posted
                // but before it runs.
                if (activity != null) {
                    activity.callJs(eventName, data, null);
                    Log.i(eventName, data);
                }
            }
        });
    }

    public void onCharacteristicChanged(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothDevice device) {
        // Fills the event with the device address, the channel's service and characteristic UUID
        // strings, and the data as a hex string from HexUtil.
        OnBLECharacteristicValueChange b = new OnBLECharacteristicValueChange();
        b.setDeviceId(device.getAddress());
        b.setServiceId(bluetoothGattChannel.getServiceUUID().toString());
        b.setCharacteristicId(bluetoothGattChannel.getCharacteristicUUID().toString());
        b.setValue(HexUtil.encodeHexStr(data));
        dispatchToJs("onBLECharacteristicValueChange", new Gson().toJson(b));
    }

    private void notifyConnectionState(String deviceId, boolean connected) {
        // connected is sent as the integer 1 or 0, not as a boolean.
        OnBLEConnectionStateChangeBean b = new OnBLEConnectionStateChangeBean(deviceId, connected ? 1 : 0);
        dispatchToJs("onBLEConnectionStateChange", new Gson().toJson(b));
    }

    /**
     * Time of the last device report. It starts at 0 and startScan never resets it, so with an
     * interval set, the first report after creation goes out at once.
     */
    private long lastReportTime;
    /**
     * Devices found since the last report; deviceFoundBean wraps this same list, so both change
     * together.
     */
    private List<WXBluetootdDevice> pendingDevices;
    private OnBluetoothDeviceFoundBean deviceFoundBean;

    // Sends the devices held back, once the interval since the last report is up
    private final Runnable reportPending = new Runnable() {
        @Override
        public void run() {
            // Locks the same monitor as reportDevice, so a delayed report and a new sighting never
            // change pendingDevices at the same time.
            synchronized (BluetoothDeviceManager.this) {
                dispatchToJs("onBluetoothDeviceFound", new Gson().toJson(deviceFoundBean));
                lastReportTime = System.currentTimeMillis();
                // The JSON string was built before dispatchToJs could post to the main thread, so
                // clearing the list here cannot empty an event already queued.
                pendingDevices.clear();
            }
        }
    };

    // Batches found devices; with an interval set, reports at most once per interval
    private synchronized void reportDevice(WXBluetootdDevice device) {
        pendingDevices.add(device);
        // Any delayed report is cancelled first; the else branch reschedules it, and the other
        // branches send the pending list at once.
        mainHandler.removeCallbacks(reportPending);
        // An interval of 0 or 1 reports each device at once. Larger values are compared with
        // milliseconds since the last report. For example, with 1000, sightings at t=0 and t=300
        // go out at t=0 and t=1001 respectively; the t=300 device waits for reportPending.
        if (reportInterval > 1) {
            long curTime = System.currentTimeMillis();
            if ((curTime - lastReportTime) > reportInterval) {
                dispatchToJs("onBluetoothDeviceFound", new Gson().toJson(deviceFoundBean));
                lastReportTime = curTime;
                pendingDevices.clear();
            } else {
                // The +1 puts the delayed run strictly past the interval, matching the > test
                // above.
                mainHandler.postDelayed(reportPending, reportInterval - (curTime - lastReportTime) + 1);
            }
        } else {
            // With no interval, every pending device, normally just this one, goes out
            // immediately.
            dispatchToJs("onBluetoothDeviceFound", new Gson().toJson(deviceFoundBean));
            pendingDevices.clear();
        }
    }

    /**
     * Copies one scan result into the bridge's device shape: name from the scan device, localName
     * from its scan record, and the address as deviceId.
     */
    private WXBluetootdDevice toBluetoothDevice(BluetoothScanDevice bleScanDevice) {
        WXBluetootdDevice device = new WXBluetootdDevice();
        IScanRecord record = bleScanDevice.getiScanRecord();
        device.setName(bleScanDevice.getName());
        device.setDeviceId(bleScanDevice.getAddress());
        device.setRSSI(bleScanDevice.getRssi());
        device.setLocalName(record.getDeviceName());
        List<String> advertisData = new ArrayList<>();
        // Only the data arrays are kept, hex-encoded in the SparseArray's ascending key order; the
        // keys themselves are dropped.
        SparseArray<byte[]> manufacturerSpecificData = record.getManufacturerSpecificData();
        if (manufacturerSpecificData != null) {
            for (int r = 0, size = manufacturerSpecificData.size(); r < size; r++) {
                byte[] data = manufacturerSpecificData.valueAt(r);
                advertisData.add(HexUtil.encodeHexStr(data));
            }
        }
        device.setAdvertisData(advertisData);

        List<String> advertisServiceUUIDs = new ArrayList<>();
        // Advertised service UUIDs become their standard string form; a null list gives an empty
        // one.
        List<ParcelUuid> parcelUuidList = record.getServiceUuids();
        if (parcelUuidList != null) {
            for (ParcelUuid parcelUuid : parcelUuidList) {
                advertisServiceUUIDs.add(parcelUuid.getUuid().toString());
            }
        }

        device.setAdvertisServiceUUIDs(advertisServiceUUIDs);
        return device;
    }
}
