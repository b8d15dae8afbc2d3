package com.zennevio.atmos_ble_enhanced;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 一个已连接设备上的特征值通道；propertyType：1 读，2 写，4 通知，8 指示
 */
public class BluetoothGattChannel {
    private final int propertyType;
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    private final BluetoothGattCharacteristic characteristic;

    private BluetoothGattChannel(Builder builder) {
        propertyType = builder.propertyType;
        serviceUUID = builder.serviceUUID;
        characteristicUUID = builder.characteristicUUID;
        BluetoothGattService service = builder.bluetoothGatt.getService(serviceUUID);
        characteristic = service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /** 设备上没有该服务或特征值时为 null */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public String getGattInfoKey() {
        return keyOf(serviceUUID, characteristicUUID);
    }

    static String keyOf(UUID serviceUUID, UUID characteristicUUID) {
        return serviceUUID + "/" + characteristicUUID;
    }

    public static class Builder {
        private BluetoothGatt bluetoothGatt;
        private int propertyType;
        private UUID serviceUUID;
        private UUID characteristicUUID;

        public Builder setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
            return this;
        }

        public Builder setPropertyType(int propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setCharacteristicUUID(UUID characteristicUUID) {
            this.characteristicUUID = characteristicUUID;
            return this;
        }

        public BluetoothGattChannel builder() {
            return new BluetoothGattChannel(this);
        }
    }
}
