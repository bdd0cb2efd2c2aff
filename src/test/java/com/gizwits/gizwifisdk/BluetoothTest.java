/*
 * Tests BLE scanning and BluFi onboarding through the module, driving the shadow Bluetooth
 * adapter. scanning() starts the SDK, logs in, turns Bluetooth on, registers for device-list
 * events, starts a scan for names with the "BLUFI_" prefix and advertises the lamp. advertise
 * feeds a scan result to every LE scan callback then registered, lastList reads the newest
 * device-list event, and onboard starts onboarding with a fixed key and isBind. Tests then advance
 * the looper with idleFor to reach retries, timeouts and results.
 */
package com.gizwits.gizwifisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.espressif.blufi.BlufiCallback;
import com.espressif.blufi.BlufiClient;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.gizwits.gizwifisdk.api.BlufiManage;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

public class BluetoothTest extends ModuleHarness {
    /**
     * Address of the lamp that scanning() advertises; onboarding passes it as the uuid.
     */
    private static final String LAMP = "24:0A:C4:00:00:01";
    /**
     * Set by scanning() or by the test itself; advertise and the on/off switches need it first.
     */
    private BluetoothAdapter adapter;

    private void scanning() throws Exception {
        start();
        login("300");
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        assertTrue(call("registerScanBleDeviceListNotifications", ""));
        assertTrue(BlufiManage.getInstance(context).startScanDevice("BLUFI_"));
        advertise(LAMP, "BLUFI_Lamp", "02010609FFE502240AC4A1B2C3");
    }

    private void advertise(String address, String name, String record) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] bytes = new byte[record.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(record.substring(2 * i, 2 * i + 2), 16);
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), -60, 0);
        // Only callbacks registered by a running scan receive the result; advertise then idles so
        // the list event is emitted.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    private JSONArray lastList() throws Exception {
        String last = null;
        // The last matching event wins, and the text after the first space is its JSON body. With
        // no such event, last stays null and parsing throws.
        for (String event : events) {
            if (event.startsWith("GizBleDeviceListNotifications ")) {
                last = event.substring(event.indexOf(' ') + 1);
            }
        }
        return new JSONObject(last).getJSONArray("devices");
    }

    private void onboard(String uuid, String ssid, int timeout) {
        WritableMap map = Arguments.createMap();
        map.putString("uuid", uuid);
        map.putString("ssid", ssid);
        map.putString("key", "homekey1");
        map.putInt("timeout", timeout);
        map.putBoolean("isBind", true);
        // The same error and success callbacks serve every run, so tests count their entries to
        // tell runs apart.
        module.setDeviceBleOnboarding(map, error, success);
        idle();
    }

    private int lastError() throws Exception {
        return error.lastJson().getInt("code");
    }

    @Test
    public void scanListKeepsPrefixedParsableDevices() throws Exception {
        scanning();
        // Only the plug joins the lamp in the list, in order of arrival. Headphones lacks the name
        // prefix, and the last two records are expected to be rejected.
        advertise("24:0A:C4:00:00:02", "BLUFI_Plug", "02010609FFE502240AC4D4E5F6");
        advertise("24:0A:C4:00:00:03", "Headphones", "02010609FFE502240AC4000003");
        advertise("24:0A:C4:00:00:04", "BLUFI_NoMac", "0201060408AABBCC");
        advertise("24:0A:C4:00:00:05", "BLUFI_Short", "02010605FFE5020102");
        JSONArray list = lastList();
        assertEquals(2, list.length());
        assertEquals(LAMP, list.getJSONObject(0).getString("uuid"));
        // For each device the uuid is the Bluetooth address and the mac is a separate value.
        assertEquals("240AC4A1B2C3", list.getJSONObject(0).getString("mac"));
        assertEquals("BLUFI_Plug", list.getJSONObject(1).getString("name"));
    }

    @Test
    public void scanRefusedWhileBluetoothIsOffStartsOnceItIsOn() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off the scan is refused with false; the same call succeeds once the
        // adapter is enabled.
        assertFalse(BlufiManage.getInstance(context).startScanDevice("BLUFI_"));
        shadowOf(adapter).setEnabled(true);
        assertTrue(BlufiManage.getInstance(context).startScanDevice("BLUFI_"));
        advertise(LAMP, "BLUFI_Lamp", "02010609FFE502240AC4A1B2C3");
        assertEquals(1, lastList().length());
    }

    @Test
    public void deviceUnseenForScanTimeoutIsDropped() throws Exception {
        scanning();
        // Real time passes with no new advertisement, so the lamp is expected to have dropped out
        // by the next list event.
        Thread.sleep(7500);
        idle();
        assertEquals(0, lastList().length());
    }

    @Test
    public void bleOnboardingEndsInSuccessWithTheAdvertisedMac() throws Exception {
        scanning();
        onboard(LAMP, "HomeNet", 30);
        idleFor(2000);
        JSONObject device = success.lastJson().getJSONObject("device");
        assertEquals("240AC4A1B2C3", device.getString("mac"));
        assertTrue(device.getBoolean("isLAN") && device.getBoolean("isBind"));
        String steps = events.toString();
        for (String step : new String[]{"CONNECT_START", "CONNECT_SUCCESS", "SEND_CONFIG_START", "SEND_CONFIG_SUCCESS"}) {
            // Progress events use either the GIZ_SDK_BLE_DEVICE_ or the GIZ_SDK_BLE_ prefix, so
            // both are accepted.
            assertTrue(step, steps.contains("GIZ_SDK_BLE_DEVICE_" + step) || steps.contains("GIZ_SDK_BLE_" + step));
        }
    }

    @Test
    public void unlistedAddressAndEmptySsidFail() throws Exception {
        scanning();
        // An address missing from the scan list fails at once with
        // GIZ_SDK_BLE_BLUETOOTH_FUNCTION_NOT_TURNED_ON; an empty ssid fails later, at sending.
        onboard("24:0A:C4:00:00:09", "HomeNet", 30);
        assertEquals(GizWifiErrorCode.GIZ_SDK_BLE_BLUETOOTH_FUNCTION_NOT_TURNED_ON.getResult(), lastError());
        onboard(LAMP, "", 30);
        idleFor(2000);
        assertEquals(GizWifiErrorCode.GIZ_SDK_BLE_SEND_CONFIG_FAIL.getResult(), lastError());
    }

    @Test
    public void bluetoothOffRetriesThreeTimesThenFailsToConnect() throws Exception {
        scanning();
        shadowOf(adapter).setEnabled(false);
        onboard(LAMP, "HomeNet", 30);
        // No error by 5900 ms and the connect failure by 6100 ms brackets the end of the retries.
        idleFor(5900);
        assertTrue(error.got.isEmpty());
        idleFor(200);
        assertEquals(GizWifiErrorCode.GIZ_SDK_BLE_DEVICE_CONNECT_FAILED.getResult(), lastError());
    }

    @Test
    public void timeoutEndsTheRun() throws Exception {
        scanning();
        shadowOf(adapter).setEnabled(false);
        onboard(LAMP, "HomeNet", 3);
        idleFor(3000);
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT.getResult(), lastError());
        // After the timeout error, 5 more seconds bring no second error, so the run does not
        // report again.
        idleFor(5000);
        assertEquals(1, error.got.size());
    }

    @Test
    public void secondRunEndsTheFirstWithIsRunning() throws Exception {
        scanning();
        onboard(LAMP, "HomeNet", 30);
        // The second request is refused with GIZ_SDK_DEVICE_CONFIG_IS_RUNNING. After 5 s that is
        // still the only error, and no success carries a device.
        onboard(LAMP, "HomeNet", 30);
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING.getResult(), lastError());
        idleFor(5000);
        assertEquals(1, error.got.size());
        assertFalse(success.last().contains("device"));
    }

    @Test
    public void negotiationFailsWhenTheLinkDrops() throws Exception {
        scanning();
        onboard(LAMP, "HomeNet", 30);
        // The link drops after onboarding has started, so the run fails while sending within a
        // second.
        shadowOf(adapter).setEnabled(false);
        idleFor(1000);
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_SEND_FAILED.getResult(), lastError());
    }

    @Test
    public void customDataFromTheDeviceBecomesAnEventCode() throws Exception {
        scanning();
        onboard(LAMP, "HomeNet", 30);
        // The BluFi client is a static field, hence get(null), and its callback is fetched by
        // reflection so custom data from the device can be injected directly.
        Field client = BlufiManage.class.getDeclaredField("mBlufiClient");
        client.setAccessible(true);
        BlufiClient blufiClient = (BlufiClient) client.get(null);
        Field callback = BlufiClient.class.getDeclaredField("blufiCallback");
        callback.setAccessible(true);
        ((BlufiCallback) callback.get(blufiClient)).onReceiveCustomData(blufiClient, 0, new byte[]{7, 1});
        idle();
        // The custom data surfaces as a GizEventBleConfig event with the error code shown.
        assertTrue(events.toString().contains("GizEventBleConfig\":{\"errorCode\":18007,\"description\":\"GIZ_SDK_BLE_SEND_CONFIG_FAIL\"}"));
    }

    @Test
    public void stopDeviceOnboardingEndsABleRunWithoutAResult() throws Exception {
        scanning();
        onboard(LAMP, "HomeNet", 3);
        // Stopping right after starting means neither the 3 s timeout nor a device result is
        // reported.
        call("stopDeviceOnboarding", "");
        idleFor(5000);
        assertTrue(error.got.isEmpty());
        assertFalse(success.last().contains("device"));
    }
}
