package com.gizwits.gizwifisdk;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

/**
 * Helpers for the Bluetooth onboarding calls from JS.
 */
public class RNGizwitsBleSdkModule {

    /**
     * The map JS sent, as a JSONObject; nested maps and arrays become JSON objects and arrays.
     */
    public static JSONObject readable2JsonObject(ReadableMap readableMap) {
        return new JSONObject(readableMap.toHashMap());
    }
}
