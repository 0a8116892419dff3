/*
 * Builds one BleDevice per instance from the product ID, the inherited service UUID and the
 * inherited callback.
 */
package app.ble;

import android.annotation.SuppressLint;

import com.meldarix.api.BleDevice;

@SuppressLint("NewApi")
public class BleDeviceInfo extends BaseBleDevice {
    // 产品的 ID
    public static String PRODUCT_ID = "0202B-0001";

    public BleDevice device;

    public BleDeviceInfo(){
        // PRODUCT_ID is static and reassignable, so its value at construction is what gets passed.
        device = new BleDevice(BleDeviceInfo.PRODUCT_ID, BaseBleDevice.serviceUuid.toString(), deviceCallback);
    }
}
