/*
 * Sits between Android's Bluetooth stack and the device profiles. Initial binds the context and
 * the app callback, addDevice registers BleDevice profiles, and bindConnectMacAddress may narrow
 * the next connection to a single address. A scan result whose name matches a profile is reported
 * to the app and to that profile, and while no link exists the matching device is connected after
 * the scan stops. From then on every GATT event goes to the callback of that profile, which is
 * kept in connectedDevice. close forgets the link so that a later scan can connect again.
 */
package com.meldarix.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared BLE layer: it scans for the registered profiles, connects the first match and hands
 * that device's GATT events to its profile. One link at a time.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BLEManager {
    // A single process-wide instance, so profiles and the app share one scan and one link.
    private static BLEManager instance;

    private Context context;
    private BleManagerCallback.bleManagerCallback callback;
    // Wraps callback; it is passed to profiles with each characteristic value so they can pass
    // decoded results back to the app.
    private BleManagerCallback managerCallback;
    private BluetoothAdapter adapter;
    // Checked in insertion order, and the first profile whose name matches handles the result, so
    // duplicate names never reach the later entries.
    private final List<BleDevice> devices = new ArrayList<>();
    // The profile of the current link, set just before connectGatt; every GATT callback
    // dereferences it.
    private BleDevice connectedDevice;
    // Non-null while a link is open or being opened, which blocks any second connection until
    // close clears it.
    private BluetoothGatt gatt;
    private String connectMacAddress = "";

    public static synchronized BLEManager getInstance() {
        if (instance == null) {
            instance = new BLEManager();
        }
        return instance;
    }

    // Must run before scanning, since the scan callbacks use callback and context. If the system
    // has no Bluetooth service, adapter stays null and isSupportBluetooth returns false.
    public void Initial(Context context, BleManagerCallback.bleManagerCallback callback) {
        this.context = context;
        this.callback = callback;
        this.managerCallback = new BleManagerCallback(callback);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void addDevice(BleDevice device) {
        devices.add(device);
    }

    public void clearAllDevice() {
        devices.clear();
    }

    public boolean isSupportBluetooth() {
        return adapter != null;
    }

    public boolean isBluetoothAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    /** The scan for versions before API 21. */
    public void scanLeDevice(boolean enable) {
        if (enable) {
            adapter.startLeScan(leScanCallback);
        } else {
            adapter.stopLeScan(leScanCallback);
        }
    }

    // Returns without doing anything when there is no adapter or the adapter yields no LE scanner.
    public void scanLeDevice21(boolean enable) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        if (enable) {
            scanner.startScan(scanCallback);
        } else {
            scanner.stopScan(scanCallback);
        }
    }

    /** An empty address lets the next scan connect any registered device. */
    public void bindConnectMacAddress(String mac) {
        connectMacAddress = mac == null ? "" : mac;
    }

    // Only drops the link; gatt stays set, so close is still needed before another device can
    // connect.
    public void disconnectDevice() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Closes and forgets the link, so that a later scan can connect again. */
    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    // Drops the references to the context and both callbacks, so Initial has to run again before
    // the next scan.
    public void unBindService() {
        context = null;
        callback = null;
        managerCallback = null;
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onScanResult(device, rssi, scanRecord);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results can arrive without a scan record, and then the profiles get null in place of
            // the bytes.
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            BLEManager.this.onScanResult(result.getDevice(), result.getRssi(), scanRecord);
        }
    };

    // Matches the advertised name against each profile exactly. For example, with no bound address
    // and no link, "GSH231" from AA:00:00:00:00:01 is reported and connected; with B bound, the
    // same advertisement is only reported. A null name matches no profile.
    private void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        for (BleDevice bleDevice : devices) {
            if (!bleDevice.name.equals(name)) {
                continue;
            }
            callback.onDiscoverDevice(device, rssi, scanRecord);
            bleDevice.callback.onDiscoverDevice(device, rssi, scanRecord);
            // The scan is stopped before connecting, so no further results arrive while the link
            // is set up; the app sees CONNECTING before connectGatt returns.
            if (gatt == null && (connectMacAddress.isEmpty() || connectMacAddress.equals(device.getAddress()))) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    scanLeDevice(false);
                } else {
                    scanLeDevice21(false);
                }
                connectedDevice = bleDevice;
                callback.onUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTING, 0);
                // autoConnect false requests a direct connection to this device now rather than
                // waiting for it in the background.
                gatt = device.connectGatt(context, false, gattCallback);
            }
            return;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            // Any non-success status is passed to the app as BLE_ERROR with the GATT status as
            // errorCode, whatever newState is.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callback.onUpdateStatus(device, BluetoothStatus.BLE_ERROR, status);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTED, 0);
                connectedDevice.callback.onConnectDevice(device);
                // Services are discovered only after the link is up; the profile receives them in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On a drop the profile hears of it before the app does.
                connectedDevice.callback.onDisconnectDevice(device);
                callback.onUpdateStatus(device, BluetoothStatus.BLE_STATUS_DISCONNECTED, 0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            connectedDevice.callback.onDiscoverCharacteristicsForService(gatt, gatt.getDevice(), gatt.getServices());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notified and read values both go to the same profile method, along with
            // managerCallback, so the profile decodes both kinds in one place.
            connectedDevice.callback.onUpdateValueForCharacteristic(gatt, gatt.getDevice(), characteristic, managerCallback);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            connectedDevice.callback.onUpdateValueForCharacteristic(gatt, gatt.getDevice(), characteristic, managerCallback);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            connectedDevice.callback.onReceiveCharacteristicWrite(gatt, characteristic, gatt.getDevice());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            connectedDevice.callback.onReceiveDescriptorWrite(gatt, descriptor, gatt.getDevice());
        }
    };
}
