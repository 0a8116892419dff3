/*
 * Runs one weighing under Robolectric as an app would: it builds a GoldenBLEDeviceManager with a
 * callback that prints every event, switches the shadow Bluetooth adapter on and creates a
 * StandInScale from system properties. It then sets the user's height, sex and age, turns on debug
 * logging, starts the scan and has the scale advertise. Idling the main looper for two simulated
 * seconds lets discovery, connection and the measurement play out before destroy drops the link.
 */
package com.meldarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.meldarix.api.BluetoothStatus;
import com.meldarix.scale.StandInScale;
import com.meldarix.weightscale.api.GoldenBLEDeviceManager;
import com.meldarix.weightscale.api.GoldenBLEDeviceManagerCallback;
import com.meldarix.weightscale.api.SEX_TYPE;
import com.meldarix.weightscale.api.WeightData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Plays an app that weighs its user on the stand-in scale, under Robolectric. Input comes from
 * -Dscale.name, -Dscale.weight (kg), -Dscale.impedance (ohm), -Dperson.height (cm),
 * -Dperson.sex (male or female) and -Dperson.age; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighExample {
    /**
     * Progress shows only as printed lines; the method asserts nothing.
     */
    @Test
    public void weigh() {
        // Each callback method just prints its arguments, so the output is the full event sequence
        // the manager reports.
        GoldenBLEDeviceManager manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(),
                new GoldenBLEDeviceManagerCallback() {
                    public void onDiscoverDevice(BluetoothDevice device) {
                        System.out.println("onDiscoverDevice " + device.getName() + " " + device.getAddress());
                    }

                    public void onConnectStatusChange(BluetoothDevice device, BluetoothStatus status, int errorCode) {
                        System.out.println("onConnectStatusChange " + status + " errorCode=" + errorCode);
                    }

                    public void onReceiveMeasurementData(BluetoothDevice device, WeightData data) {
                        System.out.println("onReceiveMeasurementData errorCode=" + data.errorCode
                                + "\n  weight=" + data.weight + " BMI=" + data.BMI + " BMR=" + data.BMR
                                + "\n  BodyFatRate=" + data.BodyFatRate + " WaterRate=" + data.WaterRate
                                + " ProteinRate=" + data.ProteinRate
                                + "\n  Muscle=" + data.Muscle + " Bone=" + data.Bone
                                + " SkeletalMuscle=" + data.SkeletalMuscle + " VisceralFatLevel=" + data.VisceralFatLevel);
                    }

                    public void showLogMessage(String message) {
                        System.out.println("showLogMessage " + message);
                    }

                    public void onBluetoothAvailable(boolean available) {
                        System.out.println("onBluetoothAvailable " + available);
                    }

                    public void onSupootBluetooth(boolean support) {
                        System.out.println("onSupootBluetooth " + support);
                    }
                });
        // Bluetooth must be enabled before the scan starts, or the manager reports it unavailable
        // instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The address is fixed and "GSH" is the manufacturer; the name, weight and impedance come
        // from properties, and a value that is not a number makes parseDouble throw.
        StandInScale scale = new StandInScale(System.getProperty("scale.name", "GSH231"), "C0:FF:EE:00:00:01", "GSH",
                Double.parseDouble(System.getProperty("scale.weight", "70.5")),
                Double.parseDouble(System.getProperty("scale.impedance", "500")));
        System.out.println("SDK " + manager.getSDKVersion());
        // Any sex value other than exactly "female", including an unset property, gives
        // SEX_ISMALE.
        manager.setUserInfo(Double.parseDouble(System.getProperty("person.height", "175")),
                "female".equals(System.getProperty("person.sex")) ? SEX_TYPE.SEX_ISFEMALE : SEX_TYPE.SEX_ISMALE,
                Integer.parseInt(System.getProperty("person.age", "30")));
        // Debug mode is what makes the manager log the measurement line through showLogMessage.
        manager.setDebugMode(true);
        manager.scanLeDevice(true);
        // The scale advertises after the scan is running, so the scan sees the advertisement and
        // connects.
        scale.advertise();
        // Robolectric time is simulated: idleFor runs every main-looper task due within the next
        // two seconds, which carries the link through to the measurement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manager.destroy();
    }
}
