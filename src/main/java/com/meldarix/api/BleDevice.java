package com.meldarix.api;

/**
 * A registered profile: scan results whose advertised name equals name are handed to callback.
 */
public class BleDevice {
    public final String name;
    public final String serviceUuid;
    public final BleDeviceCallback.bleDeviceCallback callback;

    public BleDevice(String name, String serviceUuid, BleDeviceCallback.bleDeviceCallback callback) {
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.callback = callback;
    }
}
