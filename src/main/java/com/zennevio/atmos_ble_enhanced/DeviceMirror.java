package com.zennevio.atmos_ble_enhanced;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennevio.atmos_ble_enhanced.callback.IBleCallback;
import com.zennevio.atmos_ble_enhanced.callback.IConnectCallback;
import com.zennevio.atmos_ble_enhanced.exception.BleException;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一台设备的 GATT 连接：连上后发现服务才算连接成功（加入 DeviceMirrorPool），
 * 读、写、通知开关的结果与收到的通知经 IBleCallback 回报（在 GATT 回调线程上）
 */
public class DeviceMirror {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String READ = "read ", WRITE = "write ", NOTIFY = "notify ", RECEIVE = "receive ";

    private final BluetoothDevice device;
    private final IConnectCallback connectCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 键为操作 + 通道的 gattInfoKey，值为通道与它的回调 */
    private final Map<String, Map.Entry<BluetoothGattChannel, IBleCallback>> callbacks = new ConcurrentHashMap<>();
    private BluetoothGatt gatt;
    private volatile boolean connected;
    private volatile boolean activeDisconnect;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            fail("connect timeout");
        }
    };

    DeviceMirror(BluetoothDevice device, IConnectCallback connectCallback) {
        this.device = device;
        this.connectCallback = connectCallback;
    }

    void connect(Context context) {
        handler.postDelayed(timeoutRunnable, BleHelper.config().getConnectTimeout());
        gatt = device.connectGatt(context, false, gattCallback);
    }

    void disconnect() {
        activeDisconnect = true;
        gatt.disconnect();
    }

    void close() {
        handler.removeCallbacks(timeoutRunnable);
        gatt.close();
    }

    private void fail(String description) {
        close();
        connectCallback.onConnectFailure(this, new BleException(description));
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public List<BluetoothGattService> getGattServiceList() {
        return gatt.getServices();
    }

    public BluetoothGattService getGattService(UUID serviceUUID) {
        return gatt.getService(serviceUUID);
    }

    public List<BluetoothGattCharacteristic> getGattCharacteristicList(UUID serviceUUID) {
        BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristics();
    }

    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    public void readData(BluetoothGattChannel channel, IBleCallback callback) {
        put(READ, channel, callback);
        if (!gatt.readCharacteristic(channel.getCharacteristic())) {
            finish(READ + channel.getGattInfoKey(), null, "read not started");
        }
    }

    public void writeData(byte[] data, BluetoothGattChannel channel, IBleCallback callback) {
        put(WRITE, channel, callback);
        channel.getCharacteristic().setValue(data);
        if (!gatt.writeCharacteristic(channel.getCharacteristic())) {
            finish(WRITE + channel.getGattInfoKey(), null, "write not started");
        }
    }

    public void registerNotify(BluetoothGattChannel channel, boolean isIndicate, IBleCallback callback) {
        setNotify(channel, true, isIndicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback);
    }

    public void unregisterNotify(BluetoothGattChannel channel, boolean isIndicate, IBleCallback callback) {
        setNotify(channel, false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, callback);
    }

    /** 开关本地通知并写设备的 Client Characteristic Configuration 描述符，写完回报 */
    private void setNotify(BluetoothGattChannel channel, boolean enable, byte[] value, IBleCallback callback) {
        BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        put(NOTIFY, channel, callback);
        if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            finish(NOTIFY + channel.getGattInfoKey(), null, "notification not set");
            return;
        }
        descriptor.setValue(value);
        if (!gatt.writeDescriptor(descriptor)) {
            finish(NOTIFY + channel.getGattInfoKey(), null, "descriptor write not started");
        }
    }

    /** 该通道收到的通知交给 callback */
    public void setNotifyListener(BluetoothGattChannel channel, IBleCallback callback) {
        put(RECEIVE, channel, callback);
    }

    public void removeReceiveCallback(String gattInfoKey) {
        callbacks.remove(RECEIVE + gattInfoKey);
    }

    private void put(String operation, BluetoothGattChannel channel, IBleCallback callback) {
        callbacks.put(operation + channel.getGattInfoKey(), new AbstractMap.SimpleEntry<>(channel, callback));
    }

    /** 取出并回报一次操作的结果；error 为 null 即成功 */
    private void finish(String key, byte[] data, String error) {
        Map.Entry<BluetoothGattChannel, IBleCallback> entry = callbacks.remove(key);
        if (entry == null) {
            return;
        }
        if (error == null) {
            entry.getValue().onSuccess(data, entry.getKey(), device);
        } else {
            entry.getValue().onFailure(new BleException(error));
        }
    }

    private static String keyOf(BluetoothGattCharacteristic characteristic) {
        return BluetoothGattChannel.keyOf(characteristic.getService().getUuid(), characteristic.getUuid());
    }

    private static String statusError(String operation, int status) {
        return status == BluetoothGatt.GATT_SUCCESS ? null : operation + "failed, status " + status;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected) {
                    connected = false;
                    BleHelper.getInstance().getDeviceMirrorPool().remove(DeviceMirror.this);
                    close();
                    connectCallback.onDisconnect(DeviceMirror.this, activeDisconnect);
                } else {
                    fail("connect failed, status " + status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("service discovery failed, status " + status);
                return;
            }
            handler.removeCallbacks(timeoutRunnable);
            connected = true;
            BleHelper.getInstance().getDeviceMirrorPool().add(DeviceMirror.this);
            connectCallback.onConnectSuccess(DeviceMirror.this);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finish(READ + keyOf(characteristic), characteristic.getValue(), statusError(READ, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finish(WRITE + keyOf(characteristic), characteristic.getValue(), statusError(WRITE, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            finish(NOTIFY + keyOf(descriptor.getCharacteristic()), descriptor.getValue(), statusError(NOTIFY, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Map.Entry<BluetoothGattChannel, IBleCallback> entry = callbacks.get(RECEIVE + keyOf(characteristic));
            if (entry != null) {
                entry.getValue().onSuccess(characteristic.getValue(), entry.getKey(), device);
            }
        }
    };
}
