/*
 * Carries events from BLEManager and the device profiles up to the app. BLEManager calls
 * bleManagerCallback directly for scan hits and link states. Profiles get the wrapper and use its
 * do- methods, of which only the log and weight-scale ones are shown, to pass on their results.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

/**
 * Wraps the callback bound by BLEManager.Initial, so that a profile can pass its results on.
 */
public class BleManagerCallback {
    public interface bleManagerCallback {
        void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData tData);

        void onReceiveSPO2PlethWave(int ppg);

        void onReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] waveData);

        void onReceiveSPO2MeasurementData(BluetoothDevice device, SPO2Data sData);

        void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData gData);

        void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData pData);

        void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData wData);

        void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode);

        void onReceiveLogMessage(String message);
    }

    /**
     * Set once by the constructor; each do- method forwards to it unchanged.
     */
    private final bleManagerCallback callback;

    public BleManagerCallback(bleManagerCallback callback) {
        this.callback = callback;
    }

    public void doReceiveLogMessage(String message) {
        callback.onReceiveLogMessage(message);
    }

    /**
     * The weight-scale result goes on as the same object, with no conversion.
     */
    public void doReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData wData) {
        callback.onReceiveWeightScaleMeasurementData(device, wData);
    }
}
