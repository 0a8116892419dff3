/*
 * STAND-IN for a Bluetooth LE body-composition scale (a device, which tests cannot have). It
 * plays the scale on Robolectric's Bluetooth shadows for the tests and the example.
 */
package com.meldarix.scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * A scale with a name and an address. It advertises to the active scans, accepts a connection,
 * offers service 78a2 (measurement 8a21 to indicate, start command 8a81 to write) and device
 * information 180a (manufacturer name 2a29), and once the start command 0x02 is written to a
 * subscribed link it indicates one 17-byte packet with the weight and impedance it was given.
 */
public class StandInScale {
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    private final double weight;
    private final double impedance;
    private final BluetoothGattService scaleService = new BluetoothGattService(uuid("78a2"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService infoService = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(uuid("8a21"),
            BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(uuid("8a81"),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(uuid("2902"),
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private BluetoothGattCallback app;

    /** weight in kg and impedance in ohm, each sent with one decimal. */
    public StandInScale(String name, String address, String manufacturer, double weight, double impedance) {
        this.weight = weight;
        this.impedance = impedance;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        measurement.addDescriptor(clientConfig);
        scaleService.addCharacteristic(measurement);
        scaleService.addCharacteristic(command);
        BluetoothGattCharacteristic manufacturerName = new BluetoothGattCharacteristic(uuid("2a29"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        manufacturerName.setValue(manufacturer);
        infoService.addCharacteristic(manufacturerName);
    }

    public static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public void advertise() {
        ScanResult result = new ScanResult(device, null, -60, 0);
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The scale walks away: the link ends normally. */
    public void leave() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The link drops with a GATT error status. */
    public void fail(int status) {
        shadowOf(device).simulateGattConnectionChange(status, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(scaleService);
        link.addDiscoverableService(infoService);
        link.allowCharacteristicNotification(measurement);
        app = link.getGattCallback();
        link.setGattCallback(new Link());
        new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(device.getAddress()));
    }

    private void sendMeasurement() {
        if (!shadowOf(gatt).isConnected()
                || !Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            return;
        }
        byte[] packet = new byte[17];
        put(packet, 1, weight);
        put(packet, 13, impedance);
        measurement.setValue(packet);
        app.onCharacteristicChanged(gatt, measurement, packet);
    }

    /** A 24-bit little-endian value in tenths, then its exponent byte 256 - 1. */
    private static void put(byte[] packet, int offset, double value) {
        long tenths = Math.round(value * 10);
        packet[offset] = (byte) tenths;
        packet[offset + 1] = (byte) (tenths >> 8);
        packet[offset + 2] = (byte) (tenths >> 16);
        packet[offset + 3] = (byte) 0xFF;
    }

    /** Passes the link's events to the app and answers the start command. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic == command && Arrays.equals(characteristic.getValue(), new byte[] {2})) {
                new Handler(Looper.getMainLooper()).post(StandInScale.this::sendMeasurement);
            }
        }
    }
}
