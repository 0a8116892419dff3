package com.meldarix.weightscale.api;

import android.bluetooth.BluetoothDevice;

import com.meldarix.api.BluetoothStatus;

import androidx.annotation.Keep;

/**
 * Implemented by the app and handed to GoldenBLEDeviceManager.
 */
@Keep
public interface GoldenBLEDeviceManagerCallback {
    void onDiscoverDevice(BluetoothDevice device);

    /** errorCode is 0, or the GATT status of a failed link reported as BLE_STATUS_DISCONNECTED. */
    void onConnectStatusChange(BluetoothDevice device, BluetoothStatus status, int errorCode);

    void onReceiveMeasurementData(BluetoothDevice device, WeightData data);

    void showLogMessage(String message);

    void onBluetoothAvailable(boolean available);

    void onSupootBluetooth(boolean support);
}
