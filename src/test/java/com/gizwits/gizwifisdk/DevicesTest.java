/*
 * Tests binding, the device list and Wi-Fi onboarding through the module. loggedIn() starts the
 * SDK, logs in, registers the list Calls for device-list callbacks and puts two devices in range
 * with different GAgent types and softAP SSIDs. devices() asks for bound devices and reads the
 * list from the newest list callback, and onboarded() runs one onboarding call, idles a second and
 * returns the device from its single success answer. Errors are checked by code and by how many
 * answers each callback got.
 */
package com.gizwits.gizwifisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DevicesTest extends ModuleHarness {
    /**
     * Receives the device-list callbacks, since it is passed as the success slot when registering.
     */
    private final Calls list = new Calls();
    private String user;

    private void loggedIn() throws Exception {
        start();
        JSONObject u = login("200");
        // A JS argument fragment holding uid and token, spliced into later calls.
        user = "uid: '" + u.getString("uid") + "', token: '" + u.getString("token") + "'";
        call("registerDeviceListNotifications", "", error, list);
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.putDeviceInRange("0000000000A1", "pk-a", "Lamp", GizWifiGAgentType.GizGAgentESP, "XPG-A1");
        sdk.putDeviceInRange("0000000000B2", "pk-b", "Plug", GizWifiGAgentType.GizGAgentMXCHIP, "Plug-B2");
    }

    private JSONArray devices() throws Exception {
        call("getBoundDevices", "{" + user + "}");
        idle();
        // The list callback's first argument is skipped; the second holds the "device" array.
        return new JSONArray(list.last()).getJSONObject(1).getJSONArray("device");
    }

    private JSONObject onboarded(String action, String args) throws Exception {
        int before = success.got.size();
        call(action, args);
        idleFor(1000);
        // Exactly one new success answer must arrive, so an extra or missing answer fails here.
        assertEquals(before + 1, success.got.size());
        return success.lastJson().getJSONObject("device");
    }

    @Test
    public void bindListAndUnbindThroughTheRegisteredDeviceList() throws Exception {
        loggedIn();
        assertEquals(0, devices().length());
        call("bindRemoteDevice", "{" + user + ", mac: 'AABBCCDDEEFF', productKey: 'pk-a', productSecret: 'sec-a'}");
        idle();
        String did = success.lastJson().getString("did");
        JSONObject bound = devices().getJSONObject(0);
        assertEquals(did, bound.getString("did"));
        assertTrue(bound.getBoolean("isBind"));
        call("unbindDevice", "{" + user + ", did: '" + did + "'}");
        idle();
        assertEquals(did, success.lastJson().getString("did"));
        assertEquals(0, devices().length());
        // Unbinding the same did a second time gives GIZ_CLOUD_DEVICE_NOT_BOUND.
        call("unbindDevice", "{" + user + ", did: '" + did + "'}");
        idle();
        assertEquals(GizWifiErrorCode.GIZ_CLOUD_DEVICE_NOT_BOUND.getResult(), success.lastJson().getInt("code"));
    }

    @Test
    public void softAPReachesThePrefixAndAirLinkTheMappedTypeWithESPFallback() throws Exception {
        loggedIn();
        // Mode 1 with gagentTypes [0] finds the MXCHIP plug. With [42] the lamp, an ESP device, is
        // found, and it comes back in LAN and online but unbound.
        assertEquals("0000000000B2", onboarded("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 1, timeout: 9, gagentTypes: [0]}").getString("mac"));
        JSONObject lamp = onboarded("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 1, timeout: 9, gagentTypes: [42]}");
        assertEquals("0000000000A1", lamp.getString("mac"));
        assertTrue(lamp.getBoolean("isLAN") && lamp.getBoolean("isOnline"));
        assertFalse(lamp.getBoolean("isBind"));
        GizWifiSDK.sharedInstance().putDeviceInRange("0000000000C3", "pk-a", "Fan", GizWifiGAgentType.GizGAgentHF, "XPG-C3");
        // Both A1 and C3 now match "XPG-"; the test expects the newly added device.
        assertEquals("Fan", onboarded("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 9, softAPSSIDPrefix: 'XPG-'}").getString("productName"));
    }

    @Test
    public void failuresGoToTheErrorSlotAndOtherModesStartNothing() throws Exception {
        loggedIn();
        call("setDeviceOnboarding", "{ssid: '', key: 'k', mode: 0, timeout: 9}");
        idle();
        assertEquals(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult(), error.lastJson().getInt("code"));
        // Mode 2 with a 1 s timeout still leaves one error after 2 s, so this mode starts nothing.
        call("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 2, timeout: 1}");
        idleFor(2000);
        assertEquals(1, error.got.size());
        // No SSID starts with "None-", so only the 3 s timeout ends the run. There is no error at
        // 2900 ms and GIZ_SDK_DEVICE_CONFIG_TIMEOUT comes by 3000 ms, while success still holds
        // the login reply.
        call("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 3, softAPSSIDPrefix: 'None-'}");
        idleFor(2900);
        assertEquals(1, error.got.size());
        idleFor(100);
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT.getResult(), error.lastJson().getInt("code"));
        assertTrue(success.lastJson().has("token"));
        Calls byBindError = new Calls();
        // A ByBind error goes to the callback passed with that call, leaving the shared error
        // count at 2.
        call("setDeviceOnboardingByBind", "{ssid: '', key: 'k', mode: 0, timeout: 9}", byBindError, success);
        idle();
        assertEquals(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult(), byBindError.lastJson().getInt("code"));
        assertEquals(2, error.got.size());
    }

    @Test
    public void byBindAndDeployBindTheDeviceToTheLoggedInUser() throws Exception {
        loggedIn();
        JSONObject lamp = onboarded("setDeviceOnboardingByBind", "{ssid: 'Home', key: 'k', mode: 0, timeout: 9, softAPSSIDPrefix: 'XPG-'}");
        assertTrue(lamp.getBoolean("isBind"));
        // Deploy with bind true also binds, so both onboarded devices appear in the bound list.
        JSONObject plug = onboarded("setDeviceOnboardingDeploy", "{ssid: 'Home', key: 'k', encryHandle: 'e', mode: 1, timeout: 9, gagentTypes: [0], bind: true}");
        assertTrue(plug.getBoolean("isBind"));
        assertEquals(2, devices().length());
    }

    @Test
    public void hotspotKeyPointsTheDeviceAtThePhoneHotspotAndTurnsLanOff() throws Exception {
        loggedIn();
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "AnnPhone";
        hotspot.preSharedKey = "hotspot-pw";
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
        JSONObject lamp = onboarded("setDeviceOnboardingByBind", "{ssid: 'Home', key: 'xHellogizwits', mode: 0, timeout: 9, softAPSSIDPrefix: 'XPG-'}");
        assertEquals("0000000000A1", lamp.getString("mac"));
        boolean joinedHotspot = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKLog.TAG)) {
            joinedHotspot |= item.msg.startsWith("device 0000000000A1 joined AnnPhone");
        }
        assertTrue(joinedHotspot);
        assertEquals(1, devices().length());
        assertFalse(devices().getJSONObject(0).getBoolean("isLAN"));
    }

    @Test
    public void disableLanHidesLanDevicesUntilTurnedBackOn() throws Exception {
        loggedIn();
        onboarded("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 1, timeout: 9}");
        assertEquals(1, devices().length());
        // Calling disableLan with true hides LAN devices, and with the flag missing it shows them
        // again; devices() idles, so no idle is needed after it.
        call("disableLan", "{isDisableLan: true}");
        assertEquals(0, devices().length());
        call("disableLan", "{}");
        assertEquals("Lamp", devices().getJSONObject(0).getString("productName"));
    }

    @Test
    public void stopDeviceOnboardingAndInstanceDestroyEndTheRunWithoutAResult() throws Exception {
        loggedIn();
        call("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 2, softAPSSIDPrefix: 'None-'}");
        // The second request fails with GIZ_SDK_DEVICE_CONFIG_IS_RUNNING. stopDeviceOnboarding
        // then ends the first run, so its 2 s timeout never adds an error.
        call("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 2, softAPSSIDPrefix: 'None-'}");
        idle();
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING.getResult(), error.lastJson().getInt("code"));
        assertTrue(call("stopDeviceOnboarding", ""));
        idleFor(3000);
        assertEquals(1, error.got.size());
        onboarded("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 9, softAPSSIDPrefix: 'XPG-'}");
        call("setDeviceOnboarding", "{ssid: 'Home', key: 'k', mode: 0, timeout: 2, softAPSSIDPrefix: 'None-'}");
        // Destroying the module ends the unfinished run the same way, with no error after 3 s.
        module.onCatalystInstanceDestroy();
        idleFor(3000);
        assertEquals(1, error.got.size());
    }
}
