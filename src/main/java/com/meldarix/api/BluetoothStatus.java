package com.meldarix.api;

/**
 * Link states that BLEManager reports through bleManagerCallback.onUpdateStatus.
 */
public enum BluetoothStatus {
    BLE_STATUS_CONNECTING,
    BLE_STATUS_CONNECTED,
    BLE_STATUS_DISCONNECTED,
    BLE_ERROR
}
