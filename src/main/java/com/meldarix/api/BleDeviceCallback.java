/*
 * Sets out what a device profile receives from BLEManager: the scan hit, then connection,
 * disconnection, the discovered services, changed or read characteristic values, and the results
 * of its own characteristic and descriptor writes. Each call carries the BluetoothDevice, and each
 * GATT-level call also carries the BluetoothGatt, so the profile can write back on the same link.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Holds the callback through which BLEManager hands a profile the events of its device.
 */
public class BleDeviceCallback {
    public interface bleDeviceCallback {
        void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onConnectDevice(BluetoothDevice device);

        void onDisconnectDevice(BluetoothDevice device);

        void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device,
                                                 List<BluetoothGattService> services);

        /**
         * callback is the channel the profile uses to pass decoded measurements and log lines on
         * to the app.
         */
        void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
                                            BluetoothGattCharacteristic characteristic, BleManagerCallback callback);

        void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          BluetoothDevice device);

        void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device);
    }
}
