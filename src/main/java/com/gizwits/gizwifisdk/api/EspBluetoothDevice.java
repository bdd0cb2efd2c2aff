/*
 * Pairs a scanned BLE device with the MAC parsed from its advertisement and an int millisecond
 * stamp of its creation, used for pruning.
 */
package com.gizwits.gizwifisdk.api;

import android.bluetooth.BluetoothDevice;

public class EspBluetoothDevice {
    public BluetoothDevice bluetoothDevice;
    public String mac;
    public int cTime;

    EspBluetoothDevice(BluetoothDevice device, String mac){
        this.bluetoothDevice = device;
        this.mac = mac;
        this.cTime = ((int)System.currentTimeMillis());
    }

    String getAddress(){
        return this.bluetoothDevice.getAddress();
    }
}
