/*
 * Stand-in for the Wi-Fi SDK's message hub (com.gizwits.gizwifisdk.api): the maker's SDK is closed
 * and not served. Its handler, made on the main looper when the SDK starts, takes BlufiManage's
 * what=5 replies {errorCode, sn, cmd: 1012} and hands them to the SDK.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
    private static final MessageHandler instance = new MessageHandler();
    private Handler handler;

    public static MessageHandler getSingleInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    void makeHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 5) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject((String) msg.obj);
                    if (reply.getInt("cmd") == 1012) {
                        GizWifiSDK.sharedInstance().onBleConfigResult(
                                GizWifiErrorCode.valueOf(reply.getInt("errorCode")), reply.getInt("sn"));
                    }
                } catch (JSONException e) {
                    SDKLog.e("bad reply " + msg.obj);
                }
            }
        };
    }
}
