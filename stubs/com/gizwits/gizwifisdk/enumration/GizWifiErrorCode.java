/*
 * Stand-in for the Wi-Fi SDK's result codes (com.gizwits.gizwifisdk.enumration): the maker's SDK is
 * closed and not served. The values are this stand-in's own. Codes a BluFi device reports are 18000
 * plus a signed byte, so the Bluetooth codes sit in that range.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS(0),
    GIZ_SDK_OTHERWISE(-1),
    GIZ_SDK_PARAM_INVALID(1001),
    GIZ_SDK_APPID_INVALID(1002),
    GIZ_SDK_START_SUCCESS(1003),
    GIZ_SDK_DEVICE_CONFIG_IS_RUNNING(1101),
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT(1102),
    GIZ_SDK_DEVICE_CONFIG_SEND_FAILED(1103),
    GIZ_CLOUD_USER_NOT_EXIST(2001),
    GIZ_CLOUD_PASSWORD_WRONG(2002),
    GIZ_CLOUD_TOKEN_INVALID(2003),
    GIZ_CLOUD_CODE_INVALID(2004),
    GIZ_CLOUD_USERNAME_TAKEN(2005),
    GIZ_CLOUD_APPSECRET_INVALID(2006),
    GIZ_CLOUD_PRODUCT_SECRET_INVALID(2007),
    GIZ_CLOUD_DEVICE_NOT_BOUND(2008),
    GIZ_CLOUD_CHANNEL_NOT_BOUND(2009),
    GIZ_SDK_BLE_BLUETOOTH_FUNCTION_NOT_TURNED_ON(18001),
    GIZ_SDK_BLE_DEVICE_CONNECT_START(18002),
    GIZ_SDK_BLE_DEVICE_CONNECT_SUCCESS(18003),
    GIZ_SDK_BLE_DEVICE_CONNECT_FAILED(18004),
    GIZ_SDK_BLE_SEND_CONFIG_START(18005),
    GIZ_SDK_BLE_SEND_CONFIG_SUCCESS(18006),
    GIZ_SDK_BLE_SEND_CONFIG_FAIL(18007);

    private final int result;

    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /** The constant with this code; an unknown code gives GIZ_SDK_OTHERWISE, never null. */
    public static GizWifiErrorCode valueOf(int result) {
        for (GizWifiErrorCode code : values()) {
            if (code.result == result) {
                return code;
            }
        }
        return GIZ_SDK_OTHERWISE;
    }
}
