/*
 * Runnable posted by DeviceCallbackAdapter that, when run, writes the start command through the
 * adapter's BaseBleDevice over the captured GATT connection.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

public class SendStartCommandTask implements Runnable {
    public final BluetoothGatt gatt;
    public final DeviceCallbackAdapter adapter;

    public SendStartCommandTask(DeviceCallbackAdapter adapter, BluetoothGatt gatt) {
        this.adapter = adapter;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        BaseBleDevice.sendStartCommand(adapter.baseDevice, gatt);
    }
}
