/*
 * BaseBleDevice variant adding a scanDevice record under modelName that shares the inherited
 * adapter callback.
 */
package app.ble;

import android.annotation.SuppressLint;

import com.meldarix.api.BleDevice;

@SuppressLint("NewApi")
public class Gsh231Device extends BaseBleDevice
{
    public static  String modelName = "GSH231";
    public BleDevice scanDevice = new BleDevice(modelName, BaseBleDevice.serviceUuid.toString(), deviceCallback);
}
