/*
 * Stand-in for the ESP BluFi client library (com.espressif.blufi), not served from the registries
 * here. It also stands in for the ESP device behind it. Its reports come later through the
 * main looper, never inside the call. The device stays connected while the phone's Bluetooth adapter
 * is on; it takes a station network with a non-empty SSID.
 */
package com.espressif.blufi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.espressif.blufi.params.BlufiConfigureParams;

import java.nio.charset.StandardCharsets;

public class BlufiClient {
    private static final int STATUS_FAILED = 1;
    private static final int OP_MODE_STATION = 1;

    private final Handler handler;
    private final BluetoothDevice device;
    private BluetoothGattCallback gattCallback;
    private BlufiCallback blufiCallback;
    private boolean connected;
    private boolean closed;

    public BlufiClient(Context context, BluetoothDevice device) {
        this.handler = new Handler(context.getMainLooper());
        this.device = device;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        this.gattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        this.blufiCallback = callback;
    }

    public void connect() {
        later(new Runnable() {
            @Override
            public void run() {
                connected = adapterOn();
                if (!connected) {
                    gattCallback.onConnectionStateChange(null, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                gattCallback.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                if (!closed) {
                    blufiCallback.onGattPrepared(BlufiClient.this, null, null, null, null);
                }
            }
        });
    }

    public void negotiateSecurity() {
        later(new Runnable() {
            @Override
            public void run() {
                connected = connected && adapterOn();
                blufiCallback.onNegotiateSecurityResult(BlufiClient.this, connected ? 0 : STATUS_FAILED);
            }
        });
    }

    public void configure(final BlufiConfigureParams params) {
        later(new Runnable() {
            @Override
            public void run() {
                byte[] ssid = params.getStaSSIDBytes();
                boolean joined = connected && params.getOpMode() == OP_MODE_STATION && ssid != null && ssid.length > 0;
                if (joined) {
                    Log.d("BlufiClient", "device " + device.getAddress() + " joined "
                            + new String(ssid, StandardCharsets.UTF_8));
                }
                blufiCallback.onPostConfigureParams(BlufiClient.this, joined ? 0 : STATUS_FAILED);
            }
        });
    }

    public void close() {
        closed = true;
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    private static boolean adapterOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Runs the device's answer on the main looper, unless the client was closed meanwhile. */
    private void later(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    answer.run();
                }
            }
        });
    }
}
