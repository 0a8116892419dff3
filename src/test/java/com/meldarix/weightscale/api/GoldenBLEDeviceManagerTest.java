/*
 * Drives GoldenBLEDeviceManager under Robolectric with StandInScale devices and records what the
 * app would see. The callback turns each event into a string in events, while measurements and log
 * lines go to their own lists. Helpers connect and weigh a scale at address A, then idle the main
 * looper so queued work runs in simulated time. Each test then checks the order of events, the
 * status codes, the measurement values and errors, and the state of the GATT link. setUp enables
 * Bluetooth before the manager is built, and tearDown stops the scan before destroying it.
 */
package com.meldarix.weightscale.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.meldarix.api.BluetoothStatus;
import com.meldarix.scale.StandInScale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoldenBLEDeviceManagerTest {
    /**
     * The address connect and weigh always use; B is a second scale with the same name.
     */
    private static final String A = "AA:00:00:00:00:01";
    private static final String B = "AA:00:00:00:00:02";

    /**
     * The order of entries is checked exactly, so every callback adds to this list in arrival
     * order.
     */
    private final List<String> events = new ArrayList<>();
    private final List<WeightData> measurements = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final GoldenBLEDeviceManagerCallback app = new GoldenBLEDeviceManagerCallback() {
        public void onDiscoverDevice(BluetoothDevice device) {
            events.add("found " + device.getName());
        }

        public void onConnectStatusChange(BluetoothDevice device, BluetoothStatus status, int errorCode) {
            events.add(status + " " + device.getAddress() + " " + errorCode);
        }

        public void onReceiveMeasurementData(BluetoothDevice device, WeightData data) {
            measurements.add(data);
        }

        public void showLogMessage(String message) {
            logs.add(message);
        }

        public void onBluetoothAvailable(boolean available) {
            events.add("available " + available);
        }

        public void onSupootBluetooth(boolean support) {
            events.add("supported " + support);
        }
    };
    private GoldenBLEDeviceManager manager;

    @Before
    public void setUp() {
        // Bluetooth has to be on before the manager exists; otherwise the "available false" report
        // appears about 100 ms after the scan starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(), app);
        // A 175 cm, 30-year-old male, the profile used by the expected values in
        // weighsAScaleIntoEveryBodyValue.
        manager.setUserInfo(175, SEX_TYPE.SEX_ISMALE, 30);
    }

    @After
    public void tearDown() {
        manager.scanLeDevice(false);
        manager.destroy();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * After the scan starts the scale advertises, and idle(10) runs whatever the main looper has
     * due in the next 10 ms, by which time the link is connected.
     */
    private StandInScale connect(String name, String manufacturer, double weight, double impedance) {
        StandInScale scale = new StandInScale(name, A, manufacturer, weight, impedance);
        manager.scanLeDevice(true);
        scale.advertise();
        idle(10);
        return scale;
    }

    /** Weighs once on a new link and lets the scale leave; the measurement, or null. */
    private WeightData weigh(String name, double weight, double impedance) {
        // Cleared first so that get(0) is this weighing's result and not one left over from a
        // previous call.
        measurements.clear();
        StandInScale scale = connect(name, "GSH", weight, impedance);
        idle(1500);
        // leave ends the link, so the next weigh call connects from scratch.
        scale.leave();
        return measurements.isEmpty() ? null : measurements.get(0);
    }

    @Test
    public void reportsTheSdkVersion() {
        assertEquals("1.0.6", manager.getSDKVersion());
    }

    @Test
    public void scanReportsEachRegisteredScaleAndNoOther() {
        // The bound address differs from every advertised address, so no scale connects and only
        // discovery events remain.
        manager.scanLeDevice(true, "00:00:00:00:00:00");
        String[] names = {"0202B 00000000", "0202B-0001", "GSH231", "GSH232", "GSH233"};
        for (int i = 0; i < names.length; i++) {
            new StandInScale(names[i], "AA:00:00:00:01:0" + i, "GSH", 70, 500).advertise();
        }
        // Four of the five names are expected to match the registered profiles, and GSH233 matches
        // none.
        assertEquals(List.of("found 0202B 00000000", "found 0202B-0001", "found GSH231", "found GSH232"), events);
    }

    @Test
    public void connectsTheFirstMatchAndReportsItsLinkStates() {
        StandInScale scale = connect("GSH231", "GSH", 70, 500);
        // The scan stops once A starts connecting, so B's advertisement reaches no callback and
        // only one "found" appears.
        new StandInScale("GSH231", B, "GSH", 70, 500).advertise();
        scale.leave();
        assertEquals(List.of("found GSH231", "BLE_STATUS_CONNECTING " + A + " 0", "BLE_STATUS_CONNECTED " + A + " 0",
                "BLE_STATUS_DISCONNECTED " + A + " 0"), events);
        assertTrue(shadowOf(scale.gatt).isClosed());
    }

    @Test
    public void aGattErrorClosesTheLinkAndArrivesAsDisconnectedWithItsCode() {
        StandInScale scale = connect("GSH231", "GSH", 70, 500);
        // The app is expected to see DISCONNECTED carrying the GATT status, not BLE_ERROR, and the
        // link is expected to be closed.
        scale.fail(133);
        assertEquals("BLE_STATUS_DISCONNECTED " + A + " 133", events.get(events.size() - 1));
        assertTrue(shadowOf(scale.gatt).isClosed());
    }

    @Test
    public void weighsAScaleIntoEveryBodyValue() {
        WeightData data = weigh("GSH231", 70.5, 500);
        assertEquals(MEASUREMENT_ERROR.NOERROR, data.errorCode);
        assertEquals(70.5, data.weight, 1e-9);
        // BMI is 70.5 / 1.75², which is 70.5 / 3.0625 = 23.02.
        assertEquals(23.02, data.BMI, 0.01);
        assertEquals(21.66, data.BodyFatRate, 0.01);
        assertEquals(58.32, data.WaterRate, 0.01);
        assertEquals(51.47, data.Muscle, 0.01);
        assertEquals(3.76, data.Bone, 0.01);
        assertEquals(1562.9, data.BMR, 0.1);
        assertEquals(31.36, data.SkeletalMuscle, 0.01);
        assertEquals(6.0, data.VisceralFatLevel, 0);
        assertEquals(14.70, data.ProteinRate, 0.01);
    }

    @Test
    public void userInfoAndImpedanceOutOfRangeGiveTheirErrorInTheManagersOrder() {
        // Each pair fixes which check runs first. Height 110 with age 18 and impedance 0 gives the
        // height error, so height comes before age and impedance; age 18 with impedance 0 gives
        // the age error, so age comes before impedance.
        manager.setUserInfo(110, SEX_TYPE.SEX_ISMALE, 18);
        assertEquals(MEASUREMENT_ERROR.HEIGHT_OUT_OF_RANGE, weigh("GSH231", 70, 0).errorCode);
        manager.setUserInfo(220, SEX_TYPE.SEX_ISMALE, 30);
        assertEquals(MEASUREMENT_ERROR.HEIGHT_OUT_OF_RANGE, weigh("GSH231", 70, 500).errorCode);
        manager.setUserInfo(175, SEX_TYPE.SEX_ISMALE, 18);
        assertEquals(MEASUREMENT_ERROR.AGE_OUT_OF_RANGE, weigh("GSH231", 70, 0).errorCode);
        manager.setUserInfo(175, SEX_TYPE.SEX_ISFEMALE, 99);
        assertEquals(MEASUREMENT_ERROR.AGE_OUT_OF_RANGE, weigh("GSH231", 70, 500).errorCode);
        // 98 is the oldest age accepted, since 99 failed just above.
        manager.setUserInfo(175, SEX_TYPE.SEX_ISFEMALE, 98);
        assertEquals(MEASUREMENT_ERROR.IMP_IS_ZERO, weigh("GSH231", 70, 0).errorCode);
        // The impedance limits are 300 to 800 ohm inclusive: 299 and 801 fail, while 800 gives
        // NOERROR.
        assertEquals(MEASUREMENT_ERROR.IMP_IS_LESS_THAN_300, weigh("GSH231", 70, 299).errorCode);
        assertEquals(MEASUREMENT_ERROR.IMP_IS_GREATER_THAN_800, weigh("GSH231", 70, 801).errorCode);
        assertEquals(MEASUREMENT_ERROR.NOERROR, weigh("GSH231", 70, 800).errorCode);
        manager.setUserInfo(115, SEX_TYPE.SEX_ISFEMALE, 40);
        // A short, heavy subject with the lowest accepted impedance gives a protein rate under 5
        // %, and that result alone is expected to be flagged ABNORMAL_MEASUREMENT.
        WeightData lowProtein = weigh("GSH231", 150, 300);
        assertTrue(lowProtein.ProteinRate < 5);
        assertEquals(MEASUREMENT_ERROR.ABNORMAL_MEASUREMENT, lowProtein.errorCode);
    }

    @Test
    public void aBoundMacConnectsOnlyThatScale() {
        StandInScale other = new StandInScale("GSH231", A, "GSH", 70, 500);
        StandInScale bound = new StandInScale("GSH231", B, "GSH", 70, 500);
        manager.scanLeDevice(true, B);
        other.advertise();
        bound.advertise();
        // Both scales are reported as found, but only B reaches CONNECTING.
        assertEquals(List.of("found GSH231", "found GSH231", "BLE_STATUS_CONNECTING " + B + " 0"), events);
        assertTrue(shadowOf(other.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void stoppingTheScanEndsItAndClearsTheBoundMac() {
        StandInScale scale = new StandInScale("GSH231", A, "GSH", 70, 500);
        manager.scanLeDevice(true, B);
        // Stopping also clears the bound B, as the next scan without an address connects A.
        manager.scanLeDevice(false);
        scale.advertise();
        assertTrue(events.isEmpty());
        manager.scanLeDevice(true);
        scale.advertise();
        // Index 1, because index 0 holds this scale's "found" event.
        assertEquals("BLE_STATUS_CONNECTING " + A + " 0", events.get(1));
    }

    @Test
    public void bluetoothOffOrMissingIsReportedAfter100ms() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        manager.scanLeDevice(true);
        // The report is posted with a 100 ms delay: nothing at 99 ms, and it appears at exactly
        // 100.
        idle(99);
        assertTrue(events.isEmpty());
        idle(1);
        assertEquals(List.of("available false"), events);

        events.clear();
        // With no Bluetooth support at all, a newly built manager reports "supported false" in
        // place of "available false".
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(), app);
        manager.scanLeDevice(true);
        idle(100);
        assertEquals(List.of("supported false"), events);
    }

    @Test
    public void debugModeDecidesWhetherTheMeasurementLineIsLogged() {
        weigh("GSH231", 70.5, 500);
        assertTrue(logs.isEmpty());
        manager.setDebugMode(true);
        weigh("GSH231", 70.5, 500);
        // The first logged line begins with the inputs: Gender 0 for male, age, height, weight and
        // impedance R.
        assertTrue(logs.get(0), logs.get(0).startsWith("Gender=0 Age=30 Height=175.0 Weight=70.5 R=500 "));
    }

    @Test
    public void impedanceIsScaledBy1046ForScalesNotNamedGsh231OrGsh232() {
        manager.setDebugMode(true);
        weigh("0202B-0001", 70.5, 500);
        weigh("GSH232", 70.5, 500);
        // 0202B-0001 is scaled: 500 × 1.046 = 523. GSH232 keeps its raw 500.
        assertTrue(logs.get(0), logs.get(0).contains(" R=523 "));
        assertTrue(logs.get(1), logs.get(1).contains(" R=500 "));
    }

    @Test
    public void visceralFatIsRoundedDownToTheHalfAndReportedAs1Below2() {
        manager.setUserInfo(175, SEX_TYPE.SEX_ISMALE, 33);
        // Age 33 is expected to give 6.5, a half step, while the 19-year-old at 50 kg comes out at
        // 1.
        assertEquals(6.5, weigh("GSH231", 70.5, 500).VisceralFatLevel, 0);
        manager.setUserInfo(175, SEX_TYPE.SEX_ISMALE, 19);
        assertEquals(1, weigh("GSH231", 50, 300).VisceralFatLevel, 0);
    }

    @Test
    public void aPacketShorterThan17BytesIsDropped() {
        StandInScale scale = connect("GSH231", "GSH", 70, 500);
        BluetoothGattCharacteristic measurement = scale.gatt.getService(StandInScale.uuid("78a2"))
                .getCharacteristic(StandInScale.uuid("8a21"));
        // 16 bytes, one short of the 17 the test name gives as the least accepted.
        byte[] packet = new byte[16];
        measurement.setValue(packet);
        // The change is delivered straight through the shadow's GATT callback rather than by the
        // scale, using the overload that carries the value.
        shadowOf(scale.gatt).getGattCallback().onCharacteristicChanged(scale.gatt, measurement, packet);
        assertTrue(measurements.isEmpty());
    }

    @Test
    public void aScaleFromAnotherManufacturerIsDisconnected() {
        // The manufacturer string is the only difference from a normal connect, and it is expected
        // to end the link with no measurement.
        StandInScale scale = connect("GSH231", "ACME", 70, 500);
        idle(1500);
        assertEquals("BLE_STATUS_DISCONNECTED " + A + " 0", events.get(events.size() - 1));
        assertTrue(measurements.isEmpty());
        assertTrue(shadowOf(scale.gatt).isClosed());
    }

    @Test
    public void destroyDropsAndClosesTheLink() {
        StandInScale scale = connect("GSH231", "GSH", 70, 500);
        // destroy must leave the link disconnected and closed and still tell the app it was
        // disconnected.
        manager.destroy();
        assertFalse(shadowOf(scale.gatt).isConnected());
        assertTrue(shadowOf(scale.gatt).isClosed());
        assertEquals("BLE_STATUS_DISCONNECTED " + A + " 0", events.get(events.size() - 1));
    }
}
