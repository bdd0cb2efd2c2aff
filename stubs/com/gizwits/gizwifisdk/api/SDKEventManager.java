/*
 * Stand-in for the Wi-Fi SDK's event hub (com.gizwits.gizwifisdk.api): the maker's SDK is closed and
 * not served. Hands BlufiManage's reports on the main looper to the listener set through
 * GizWifiSDK.setListener, and tells the SDK when a BluFi device has taken its network.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.List;

public class SDKEventManager {
    private static final SDKEventManager instance = new SDKEventManager();
    private volatile List<EspBluetoothDevice> bleDevices = new ArrayList<>();

    public static SDKEventManager getInstance() {
        return instance;
    }

    /** The BLE list as last handed on. */
    List<EspBluetoothDevice> getBleDevices() {
        return bleDevices;
    }

    public void onDidDiscoveredBleDevices(final GizWifiErrorCode result, List<EspBluetoothDevice> deviceList) {
        final List<EspBluetoothDevice> copy = new ArrayList<>(deviceList);
        post(new Runnable() {
            @Override
            public void run() {
                bleDevices = copy;
                GizWifiSDKListener listener = GizWifiSDK.sharedInstance().getListener();
                if (listener != null) {
                    listener.didDiscoveredBleDevices(result, copy);
                }
            }
        });
    }

    public void onDidNotifyEvent(final GizEventType eventType, final Object eventSource, final GizWifiErrorCode eventID, final String eventMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                GizWifiSDKListener listener = GizWifiSDK.sharedInstance().getListener();
                if (listener != null) {
                    listener.didNotifyEvent(eventType, eventSource, eventID, eventMessage);
                }
                if (eventType == GizEventType.GizEventBleConfig && eventID == GizWifiErrorCode.GIZ_SDK_BLE_SEND_CONFIG_SUCCESS) {
                    GizWifiSDK.sharedInstance().onBleConfigSent();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
