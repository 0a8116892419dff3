/*
 * Runnable posted by DeviceCallbackAdapter that, when run, enables indications on the measurement
 * characteristic for the adapter's BaseBleDevice over the captured GATT connection.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

public class EnableNotificationTask implements Runnable {
    public final BluetoothGatt gatt;
    public final DeviceCallbackAdapter adapter;

    public EnableNotificationTask(DeviceCallbackAdapter adapter, BluetoothGatt gatt) {
        this.adapter = adapter;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        BaseBleDevice.enableNotification(adapter.baseDevice, gatt);
    }
}
