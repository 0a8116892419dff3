/*
 * Holds the scale's GATT identifiers and the user's body data, and performs three GATT operations
 * on a connection: reading the manufacturer name, enabling indications on the measurement
 * characteristic, and writing the start command. Each operation scans the discovered services and
 * acts only on the first one whose UUID matches, so service discovery must have finished first.
 * The static wrappers let DeviceCallbackAdapter and the delayed tasks reach an instance's handler,
 * user data and operations. Each instance builds a DeviceCallbackAdapter bound to itself and a
 * BleDevice record that carries deviceName, serviceUuid and that adapter.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BaseBleDevice
{
    public static String logTag = "WS0202B00000000BleDevice";
    public static String deviceName = "0202B 00000000";
	public static final UUID serviceUuid = UUID.fromString("000078a2-0000-1000-8000-00805f9b34fb");
	public static final UUID measurementCharUuid = UUID.fromString("00008a21-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharUuid = UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Bluetooth client characteristic configuration descriptor; writing it tells the
     * peripheral to push value changes.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID manufacturerNameUuid = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Created with no explicit Looper, so it posts to the thread that constructed this object;
     * that thread must have a Looper or construction throws.
     */
    public Handler handler = new Handler();

    public static String getLogTag(){
        return logTag;
    }

    public static void enableNotification(BaseBleDevice baseDevice, BluetoothGatt gatt) {
        baseDevice.enableNotification(gatt);
    }

    public static Handler getHandler(BaseBleDevice baseDevice) {
        return baseDevice.handler;
    }

    public int age = 35;
    public int sex = 1;// 0 male, 1 female
    public double height = 170;

    /**
     * Parameter order is sex, age, height, unlike the manager's setUserInfo; these values feed
     * GetBFA and the VF formulas in DeviceCallbackAdapter.
     */
    public void setUserInfo(int sex
            , int age
            , double height){
        this.sex = sex;
        this.age = age;
        this.height = height;
    }


    public static void sendStartCommand(BaseBleDevice baseDevice, BluetoothGatt gatt) {
        baseDevice.sendStartCommand(gatt);
    }

    public static UUID getMeasurementCharUuid(){
        return measurementCharUuid;
    }

    public static double getHeight(BaseBleDevice baseDevice) {
        return baseDevice.height;
    }

    public static int getAge(BaseBleDevice baseDevice) {
        return baseDevice.age;
    }

    public static int getSex(BaseBleDevice baseDevice) {
        return baseDevice.sex;
    }

    /**
     * Writes the one-byte command {2} to writeCharUuid; DeviceCallbackAdapter schedules this 1000
     * ms after discovery, after indications have been requested.
     */
    public final void sendStartCommand(BluetoothGatt gatt) {
        byte[] command = new byte[1];
        command[0] = 2;
        writeCommand(gatt, command);
    }
    /**
     * If no service matches, nothing is written; a matching service must expose writeCharUuid or
     * setValue throws a NullPointerException.
     */
    @SuppressLint("MissingPermission")
    public final void writeCommand(BluetoothGatt gatt, byte[] command) {
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService service : services) {
            if (serviceUuid.equals(service.getUuid())) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharUuid);
                characteristic.setValue(command);
                gatt.writeCharacteristic(characteristic);
                Log.d(logTag, "writeCommand " + command);
                break;
            }
        }
    }
    /**
     * setCharacteristicNotification only turns on local delivery, and the descriptor write with
     * ENABLE_INDICATION_VALUE asks the scale itself to send indications; if local enabling fails,
     * the loop stops without writing the descriptor.
     */
    @SuppressLint("MissingPermission")
    public final void enableNotification(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService service : services) {
            if (!serviceUuid.equals(service.getUuid())) continue;
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(measurementCharUuid);
            if (!gatt.setCharacteristicNotification(characteristic, true)) break;
            Log.d(logTag, "setCharacteristicNotification ");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            break;
        }
    }

    /**
     * Only requests the read; the value arrives later, and DeviceCallbackAdapter disconnects when
     * it does not start with "GSH".
     */
    @SuppressLint("MissingPermission")
    public final void readManufacturerName(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService service : services) {
            if (deviceInfoServiceUuid.equals(service.getUuid())) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(manufacturerNameUuid);
                gatt.readCharacteristic(characteristic);
                break;
            }
        }
    }

    /**
     * Field initializers run in declaration order, so deviceCallback exists before bleDevice
     * passes it on here and before subclass fields such as scanDevice use it.
     */
    public BleDeviceCallback.bleDeviceCallback deviceCallback = new DeviceCallbackAdapter(this);
    public BleDevice bleDevice = new BleDevice(deviceName, serviceUuid.toString(), deviceCallback);

    public static UUID getManufacturerNameUuid() {
        return manufacturerNameUuid;
    }

}
