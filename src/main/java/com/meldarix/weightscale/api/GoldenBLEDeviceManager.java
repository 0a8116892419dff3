/*
 * Public entry point wrapping the shared BLEManager: it initializes that manager with its own
 * callback, re-registers scale device records with the stored user data each time scanning is
 * started or stopped, and converts incoming weight-scale results into WeightData for the app's
 * GoldenBLEDeviceManagerCallback. User height, sex and age are kept here and used twice: copied
 * into the device objects at scan time, and checked when a result arrives to choose an error code.
 * Connection status changes are filtered before forwarding, and log messages reach the app only in
 * debug mode.
 */
package com.meldarix.weightscale.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.SPO2Data;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;

import app.ble.BaseBleDevice;
import app.ble.BleDeviceInfo;
import app.ble.Gsh231Device;
import app.ble.Gsh232Device;

import androidx.annotation.Keep;

@Keep
public class GoldenBLEDeviceManager {
    private BLEManager bleManager;
    private Boolean debugMode = false;
    private int count=0;

    /**
     * Stored by setUserInfo, with sex 0 for male and 1 otherwise; all start at 0 until set, which
     * fails the height check on results.
     */
    private double _height=0;
    private int _sex=0;
    private int _age=0;

    private GoldenBLEDeviceManagerCallback mDeviceCallback;

    /**
     * bleCallBack is declared below but, as a field initializer, is assigned before this
     * constructor body runs, so it is not null when passed here.
     */
    public GoldenBLEDeviceManager(Context context, GoldenBLEDeviceManagerCallback callback){
        this.mDeviceCallback = callback;

        bleManager = BLEManager.getInstance();
        bleManager.Initial(context, bleCallBack);
    }

    public String getSDKVersion()
    {
        return "1.0.6";
    }

    /**
     * Clears previous registrations and registers four fresh device objects, so user data set with
     * setUserInfo reaches the devices only at the next scanLeDevice call.
     */
    private void setupBleDevice(){
        if(bleManager != null) {
            bleManager.clearAllDevice();

            BaseBleDevice baseBleDevice = new BaseBleDevice();
            baseBleDevice.setUserInfo(_sex, _age, _height);
            BleDeviceInfo devInfoDevice = new BleDeviceInfo();
            devInfoDevice.setUserInfo(_sex, _age, _height);
            Gsh231Device gsh231Device = new Gsh231Device();
            gsh231Device.setUserInfo(_sex, _age, _height);
            Gsh232Device gsh232Device = new Gsh232Device();
            gsh232Device.setUserInfo(_sex, _age, _height);
            bleManager.addDevice(baseBleDevice.bleDevice);
            bleManager.addDevice(devInfoDevice.device);
            bleManager.addDevice(gsh231Device.scanDevice);
            bleManager.addDevice(gsh232Device.scanDevice);
        }
    }

    /**
     * Any sexType other than SEX_ISMALE, including null, is stored as 1.
     */
    public void setUserInfo(double height, SEX_TYPE sexType, int age){
        _height = height;
        if (sexType == SEX_TYPE.SEX_ISMALE) {
            _sex = 0;
        } else {
            _sex = 1;
        }
        _age = age;
    }

    private BleManagerCallback.bleManagerCallback bleCallBack = new BleManagerCallback.bleManagerCallback() {
        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData tData){

        }

        @Override
        public void onReceiveSPO2PlethWave(int ppg){

        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] waveData){

        }

        @Override
        public void onReceiveSPO2MeasurementData(BluetoothDevice device, SPO2Data sData){

        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData gData){

        }

        @Override
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData pData){

        }

        @Override
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData wData){
            if(mDeviceCallback != null){
                WeightData data = new WeightData();
                data.weight = wData.getWeight();
                data.BMI = wData.getBmi();
                data.BMR = wData.getBasalmetabolism();
                data.BodyFatRate = wData.getPbf();
                data.Bone = wData.getBone();
                data.WaterRate = wData.getBodywater();
                // The library's muscle figure is treated as a percentage of weight: 70 kg at 60
                // gives 42 kg.
                data.Muscle = wData.getWeight() / 100.0d * wData.getMuscle();
                data.VisceralFatLevel = wData.getVisceralFatLevel();
                data.SkeletalMuscle = wData.getSkeletaMuscle();

                // With weight 70, Muscle 42 and WaterRate 55, ProteinRate is (42 - 38.5) / 70 *
                // 100 = 5.0.
                data.ProteinRate = ((data.Muscle - (data.weight * data.WaterRate * 0.01)) / data.weight)*100;

                // Checks run in the order height, age, sex, impedance, and the first failure sets
                // errorCode; bounds are exclusive for height (110 to 220) and age (18 to 99) but
                // inclusive for impedance (300 to 800). The data is delivered whatever the code,
                // and the checks use the values held now rather than those given to the devices at
                // scan time.
                if(!(_height<=110 || _height>=220)){

                    if(_age<99 && _age>18) {

                        if(_sex >=0 && _sex<=1) {
                            if(!(wData.getImpedance()<=800 && wData.getImpedance()>=300)){
                                if(wData.getImpedance() == 0){
                                    data.errorCode = MEASUREMENT_ERROR.IMP_IS_ZERO;
                                }else if(wData.getImpedance()>800) {
                                    data.errorCode = MEASUREMENT_ERROR.IMP_IS_GREATER_THAN_800;
                                }else if(wData.getImpedance()<300) {
                                    data.errorCode = MEASUREMENT_ERROR.IMP_IS_LESS_THAN_300;
                                }
                            }else{
                                data.errorCode = MEASUREMENT_ERROR.NOERROR;

                                // Together these conditions flag any ProteinRate below 5, so the
                                // 5.0 of the example above passes.
                                if((data.ProteinRate>0 && data.ProteinRate<5) || (data.ProteinRate<=0)){
                                    data.errorCode = MEASUREMENT_ERROR.ABNORMAL_MEASUREMENT;
                                }
                            }
                        }else{
                            data.errorCode = MEASUREMENT_ERROR.SEX_OUT_OF_RANGE;
                        }
                    }else{
                        data.errorCode = MEASUREMENT_ERROR.AGE_OUT_OF_RANGE;
                    }
                }else{
                    data.errorCode = MEASUREMENT_ERROR.HEIGHT_OUT_OF_RANGE;
                }
                mDeviceCallback.onReceiveMeasurementData(device, data);
            }
        }

        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord){
            if(mDeviceCallback != null){
                mDeviceCallback.onDiscoverDevice(device);
            }
        }

        @Override
        public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode){
            // Connecting, connected and disconnected are forwarded as they are; BLE_ERROR closes
            // the manager and is reported as disconnected with its error code; any other status is
            // dropped.
            if(status == BluetoothStatus.BLE_STATUS_CONNECTING){
                Log.v("status", "connecting");
            }else if(status == BluetoothStatus.BLE_STATUS_CONNECTED){
                Log.v("status", "connected");
                count=0;
            }else if(status == BluetoothStatus.BLE_STATUS_DISCONNECTED){
                Log.v("status", "disconnect");
                // On disconnect the manager is closed before the app is told.
                if(bleManager != null)
                    bleManager.close();
            }else if(status == BluetoothStatus.BLE_ERROR ){
                Log.v("status", "ble error" + errorCode);

                if(bleManager != null)
                    bleManager.close();

                if(mDeviceCallback != null){
                    mDeviceCallback.onConnectStatusChange(device,BluetoothStatus.BLE_STATUS_DISCONNECTED, errorCode);
                }
                return;
            }
            else{
                return;
            }

            if(mDeviceCallback != null){
                mDeviceCallback.onConnectStatusChange(device,status, errorCode);
            }
        }

        @Override
        public void onReceiveLogMessage(String message)
        {
            // Messages are dropped unless setDebugMode(true) was called, even when an app callback
            // exists.
            if(debugMode){
                if(mDeviceCallback != null){
                    mDeviceCallback.showLogMessage(message);
                }
            }
        }
    };

    @Keep
    public void setDebugMode(Boolean mode){
        debugMode = mode;
    }

    /**
     * The MAC is bound only when enabling; disabling goes straight to the one-argument overload,
     * which replaces the bound address with an empty string.
     */
    public void scanLeDevice(Boolean enable, String mac){
        if(enable){
            bleManager.bindConnectMacAddress(mac);
        }

        this.scanLeDevice(enable);
    }

    public void scanLeDevice(Boolean enable)
    {
        // Runs on every call, enabling or not, so each call re-registers the device objects with
        // the current user data.
        setupBleDevice();

        if(enable){
            if(bleManager == null){
                return;
            }

            if(bleManager.isSupportBluetooth()) {

                if(bleManager.isBluetoothAvailable()){
                    // Devices below API 21 use the older scan call; all others use scanLeDevice21.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Android 5.0 Lollipop
                        bleManager.scanLeDevice(true);
                    }else{
                        bleManager.scanLeDevice21(true);
                    }
                }else{
                    if(mDeviceCallback != null){
                        // The failure callbacks are posted 100 ms later on a Handler of the
                        // calling thread, so they arrive after this method returns, and that
                        // thread needs a Looper.
                        Handler handler= new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                mDeviceCallback.onBluetoothAvailable(false);
                            }
                        };

                        handler.postDelayed(r, 100);
                    }
                }
            }else{
                if(mDeviceCallback != null){

                    Handler handler= new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            mDeviceCallback.onSupootBluetooth(false);
                        }
                    };

                    handler.postDelayed(r, 100);
                }
            }
        }else{
            if(bleManager != null){
                if(!enable){
                    bleManager.bindConnectMacAddress("");
                }

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Android 5.0 Lollipop
                    bleManager.scanLeDevice(false);
                }else{
                    bleManager.scanLeDevice21(false);
                }
            }
        }
    }

    /**
     * Disconnects, closes and unbinds the service in that order; destroy does exactly the same.
     */
    public void disconnect()
    {
        if(bleManager != null) {
            bleManager.disconnectDevice();
            bleManager.close();
            bleManager.unBindService();
        }
    }

    public void destroy()
    {
        this.disconnect();
    }
}
