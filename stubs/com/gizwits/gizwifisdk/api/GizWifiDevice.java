/*
 * Stand-in for the Wi-Fi SDK's device (com.gizwits.gizwifisdk.api): the maker's SDK is closed and not
 * served. The SDK fills the fields; the getters are the ones the module reads. The stand-in has no
 * passcodes, remarks, aliases, subscriptions or product definitions, and only plain devices.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;

public class GizWifiDevice {
    String macAddress;
    String did;
    String productKey;
    String productName;
    String ipAddress;
    boolean isLAN;
    boolean isBind;
    GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;

    public String getMacAddress() {
        return macAddress;
    }

    public String getDid() {
        return did;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getPasscode() {
        return null;
    }

    public String getRemark() {
        return "";
    }

    public String getAlias() {
        return "";
    }

    public boolean isLAN() {
        return isLAN;
    }

    public boolean isBind() {
        return isBind;
    }

    public boolean isDisabled() {
        return false;
    }

    public boolean isSubscribed() {
        return false;
    }

    public boolean isProductDefined() {
        return false;
    }

    public boolean isOnline() {
        return netStatus != GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    public boolean isConnected() {
        return netStatus == GizWifiDeviceNetStatus.GizDeviceControlled;
    }

    public GizWifiDeviceType getProductType() {
        return GizWifiDeviceType.GizDeviceNormal;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    @Override
    public String toString() {
        return "GizWifiDevice[mac=" + macAddress + ", did=" + did + ", productKey=" + productKey + ", ip=" + ipAddress + "]";
    }
}
