/*
 * Stand-in for the Wi-Fi SDK's log (com.gizwits.gizwifisdk.log): the maker's SDK is closed and not
 * served. Writes through android.util.Log under one tag until the SDK's disableLog silences it.
 */
package com.gizwits.gizwifisdk.log;

import android.util.Log;

public class SDKLog {
    public static final String TAG = "GizWifiSDK";
    private static volatile boolean enabled = true;

    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }

    public static void disable() {
        enabled = false;
    }
}
