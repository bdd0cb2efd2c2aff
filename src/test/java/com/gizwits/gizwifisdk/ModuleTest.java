/*
 * Checks what the module reports to JS about itself: its registered name, its joined version
 * string, and that an action it doesn't know is refused with no callback.
 */
package com.gizwits.gizwifisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.Test;

public class ModuleTest extends ModuleHarness {

    @Test
    public void packageCreatesTheModuleUnderItsName() {
        assertEquals("RNToNativeEventMoudle", module.getName());
    }

    @Test
    public void getVersionJoinsSdkAndModuleVersions() throws Exception {
        assertTrue(call("getVersion", ""));
        // An empty args string sends an empty array. For an SDK version v, the field must read
        // "v-1.3.1".
        assertEquals(GizWifiSDK.sharedInstance().getVersion() + "-1.3.1", success.lastJson().getString("version"));
    }

    @Test
    public void unknownActionReturnsFalse() throws Exception {
        assertFalse(call("noSuchAction", "{}"));
        // Neither callback answered, so refusal is shown only by execute returning false.
        assertTrue(success.got.isEmpty() && error.got.isEmpty());
    }
}
