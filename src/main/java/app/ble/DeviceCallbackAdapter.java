/*
 * Receives GATT events for one BaseBleDevice, drives the connection setup and turns raw scale
 * indications into body-composition results. After service discovery it reads the manufacturer
 * name at once, then enables indications and sends the start command on the device's handler 500
 * ms and 1000 ms later. A measurement indication is decoded into weight and impedance, passed with
 * the device's stored height, age and sex to GoldenBFA, and reported through the
 * BleManagerCallback as a log line followed by a WeightScaleData. A manufacturer name that does
 * not start with "GSH" ends the connection.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.goldensmarthome.api.BFA_Data;
import com.goldensmarthome.api.GoldenBFA;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.WeightScaleData;

import java.util.List;

public class DeviceCallbackAdapter implements BleDeviceCallback.bleDeviceCallback {
    public final BaseBleDevice baseDevice;

    public DeviceCallbackAdapter(BaseBleDevice baseDevice) {
        this.baseDevice = baseDevice;
    }

    @Override
    public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    public void onConnectDevice(BluetoothDevice device) {
        Log.d(BaseBleDevice.getLogTag(), "onConnectDevice ");
    }

    @Override
    public void onDisconnectDevice(BluetoothDevice device) {
        Log.d(BaseBleDevice.getLogTag(), "onDisconnectDevice ");
    }

    @Override
    public void onDiscoverCharacteristicsForService(final BluetoothGatt gatt,
                                                    BluetoothDevice device, List<BluetoothGattService> services) {
        Log.d(BaseBleDevice.getLogTag(), "onDiscoverCharacteristicsForService 2");
        baseDevice.readManufacturerName(gatt);
        Handler handler = BaseBleDevice.getHandler(baseDevice);
        // The staggered delays keep the descriptor write and the command write from overlapping
        // with the pending manufacturer-name read and with each other.
        handler.postDelayed(new EnableNotificationTask(this, gatt), 500);
        handler.postDelayed(new SendStartCommandTask(this, gatt), 1000);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onUpdateValueForCharacteristic(BluetoothGatt gatt,
                                               BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback) {
        Log.d(BaseBleDevice.getLogTag(), "onUpdateValueForCharacteristic ");

        if(BaseBleDevice.getMeasurementCharUuid().equals(characteristic.getUuid())){
            byte[] data = characteristic.getValue();

            if (data != null) {
                Log.d(BaseBleDevice.getLogTag(), "data.length ="+ data.length+" raw data=");
                for (int i = 0; i<data.length; i++){
                    Log.d(BaseBleDevice.getLogTag(), ","+data[i]);

                }
                // Bytes up to index 16 are read below, so frames shorter than 17 bytes are dropped
                // after their raw bytes are logged.
                if (data.length < 17) {
                    return;
                }
                // Formatting each signed byte with %02X yields its unsigned two-digit hex, so
                // parsing the hex back gives 0 to 255; for example byte -2 becomes "FE" and then
                // 254.
                StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                String[] hexBytes = stringBuilder.toString().split(" ");
                int weightLowByte = Integer.valueOf(hexBytes[1], 16);
                int weightMidByte = Integer.valueOf(hexBytes[2], 16);
                int weightLowWord = weightMidByte*256+weightLowByte;

                int weightHighByte = Integer.valueOf(hexBytes[3], 16);
                // The fourth field stores the decimal count as 256 minus the byte: bytes 1 to 4 of
                // 10 27 00 FE give low word 39*256+16 = 10000, 2 decimals, and weight 100.0.
                int weightDecimals =  256-Integer.valueOf(hexBytes[4], 16);

                double weight=(weightLowWord+ Math.pow(2,16) * weightHighByte)/ Math.pow(10 ,weightDecimals );

                int impedanceLowByte= Integer.valueOf(hexBytes[13], 16);
                int impedanceMidByte=Integer.valueOf(hexBytes[14], 16);
                int impedanceLowWord=impedanceLowByte+impedanceMidByte*256;
                int impedanceHighByte= Integer.valueOf(hexBytes[15], 16);
                int impedanceDecimals=256-Integer.valueOf(hexBytes[16], 16);
                // Impedance uses the same layout at indices 13 to 16 and is truncated to int:
                // bytes 88 13 00 FF give 136+19*256 = 5000 with 1 decimal, so R is 500.
                int R=(int)((impedanceLowWord+impedanceHighByte* Math.pow(2,16))/(Math.pow(10,impedanceDecimals)));

                GoldenBFA bfa = GoldenBFA.getInstance();
                int[] bmData = new int[hexBytes.length];
                for(int i=0; i<hexBytes.length; i++) {
                    bmData[i] = Integer.valueOf(hexBytes[i], 16);
                }
                // The raw impedance bytes are overwritten, and slot 13 then carries the decoded R,
                // before the array goes to GetBFA.
                bmData[14] = 0;
                bmData[15] = 0;
                bmData[16] = 256;

                // Devices named GSH231 or GSH232 pass R unchanged; any other name has R scaled by
                // 1.046 and truncated, so 500 becomes 523, and that scaled value is also the R
                // reported below.
                if(device.getName().equals(Gsh231Device.modelName) || device.getName().equals(Gsh232Device.modelName)) {
                    bmData[13] = R;
                }else{
                    R = (int)(R * 1.046);
                    bmData[13] = R;
                }

                double PBF = 0.0f;
                double PMM = 0.0f;
                double BMI = 0.0f;
                double SMM = 0.0f;
                double PMR = 0.0f;
                double PW = 0.0f;
                double VF = 0.0f;
                double PBW = 0.0f;

                // Without a GoldenBFA instance every result stays 0; with one, BMI is always taken
                // and the other figures only when R is positive, which also keeps the divisions by
                // R in the VF formulas away from zero.
                if(bfa != null){
                    BFA_Data resultData = bfa.GetBFA(bmData, BaseBleDevice.getHeight(baseDevice), BaseBleDevice.getAge(baseDevice), BaseBleDevice.getSex(baseDevice));
                    BMI = resultData.getBMI();


                    if(R > 0 ){

                        PBF = resultData.getPBF();
                        if(PBF < 0.0f) PBF = 0.0f;
                        PMM = resultData.getMuscleWeight();
                        PMR = resultData.getBasalMetabolism();
                        PBW = resultData.getBone();
                        PW = resultData.getBodyWaterRatio();
                        // If reading skeletal muscle throws, SMM stays 0 and the remaining results
                        // are still reported.
                        try{
                            SMM = resultData.getSkeletalMuscle();
                        }catch (Exception e)
                        {
                            Log.e("", "unknow device");
                        }

                        // Sex 0 selects the first formula, and the age terms add 0.15 or 0.05 per
                        // year.
                        int sex  = BaseBleDevice.getSex(baseDevice);
                        // Both candidates are computed every time; for sex 0, age 30, BMI 24 and R
                        // 500, VF_M is 4.5 + (18.84 - 7.002) - 9.486 = 6.852.
                        double VF_M = BaseBleDevice.getAge(baseDevice)*0.15+(BMI*0.785-(BMI*145.877)/R)-9.486;
                        double VF_FM=(PBF*PBF)/380+(BaseBleDevice.getAge(baseDevice)*0.05+(BMI*0.533-(BMI*50.883)/R)-6.819);
                        if(sex == 0)
                            VF=VF_M;
                        else
                            VF=VF_FM;

                        // Values below 2 (or not a number) are reported as 1
                        if(!(VF>=2))
                            VF=1;
                        else
                        {
                            // Continuing that example, 6.852 has fraction 0.852, so VF becomes
                            // 6.5.
                            double VF_Floor= Math.floor(VF);
                            double VF_Fraction= VF - VF_Floor;

                            // Round down to the nearest half
                            if(VF_Fraction <0.5 )
                            {
                                VF= Math.floor(VF);
                            }
                            else if(VF_Fraction >=0.5 )
                            {
                                VF= Math.floor(VF);
                                VF+=0.5;
                            }

                        }
                    }
                }

                // Built even when the BFA step was skipped, so a reading with R of 0 still
                // delivers weight and BMI with the other figures at 0.
                WeightScaleData wData = new WeightScaleData(PBF, weight ,BMI, PMM, PBW, PW, PMR, R, VF, SMM);
                callback.doReceiveLogMessage(
                        "Gender="+BaseBleDevice.getSex(baseDevice)+
                                " Age="+BaseBleDevice.getAge(baseDevice)+
                                " Height="+BaseBleDevice.getHeight(baseDevice)+
                                " Weight="+weight+
                                " R="+R+
                                " PBF="+PBF+
                                " Muscle="+PMM+
                                " BMI="+BMI+
                                " BasalMetabolism="+PMR+
                                " Bone="+PBW+
                                " BodyWater="+PW+
                                " VF="+VF
                );
                callback.doReceiveWeightScaleMeasurementData(device, wData);
            }
        }else if(BaseBleDevice. getManufacturerNameUuid().equals(characteristic.getUuid())){
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                Log.i(BaseBleDevice.getLogTag(), "MANUFACTURER_NAME_CHARACTERISTIC:" + new String(data));
                // Decoded with the platform default charset; any name not starting with "GSH"
                // disconnects the link.
                if(!new String(data).startsWith("GSH")){
                    gatt.disconnect();

                }
            }
        }
    }

    @Override
    public void onReceiveCharacteristicWrite(final BluetoothGatt gatt,
                                             final BluetoothGattCharacteristic characteristic,
                                             BluetoothDevice device) {
        Log.i(BaseBleDevice.getLogTag(), "onReceiveCharacteristicWrite");
        // After any characteristic write completes, the same characteristic is read back 500 ms
        // later on the device's handler.
        Runnable r = new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                gatt.readCharacteristic(characteristic);
            }
        };
        BaseBleDevice.getHandler(baseDevice).postDelayed(r, 500);
    }

    @Override
    public void onReceiveDescriptorWrite(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor, BluetoothDevice device) {
    }
}
