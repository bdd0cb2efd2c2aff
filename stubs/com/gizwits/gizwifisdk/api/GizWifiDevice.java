/*
 * Stand-in for the Wi-Fi SDK's device (com.gizwits.gizwifisdk.api): the maker's SDK is closed and not
 * served. The SDK fills the fields; the getters are the ones the module reads.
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
    String passcode;
    String remark = "";
    String alias = "";
    boolean isLAN;
    boolean isBind;
    boolean isDisabled;
    boolean isSubscribed;
    boolean isProductDefined;
    GizWifiDeviceType productType = GizWifiDeviceType.GizDeviceNormal;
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
        return passcode;
    }

    public String getRemark() {
        return remark;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isLAN() {
        return isLAN;
    }

    public boolean isBind() {
        return isBind;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public boolean isProductDefined() {
        return isProductDefined;
    }

    public boolean isOnline() {
        return netStatus != GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    public boolean isConnected() {
        return netStatus == GizWifiDeviceNetStatus.GizDeviceControlled;
    }

    public GizWifiDeviceType getProductType() {
        return productType;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    @Override
    public String toString() {
        return "GizWifiDevice[mac=" + macAddress + ", did=" + did + ", productKey=" + productKey + ", ip=" + ipAddress + "]";
    }
}
