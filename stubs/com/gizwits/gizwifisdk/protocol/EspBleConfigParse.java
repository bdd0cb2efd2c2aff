/*
 * Stand-in for the Wi-Fi SDK's BluFi advertisement parser (com.gizwits.gizwifisdk.protocol): the
 * maker's SDK is closed and not served. An advertisement is a run of AD structures, each a length
 * byte, a type byte and length-1 data bytes; a zero length ends the record. The device's Wi-Fi MAC
 * is the last 6 bytes of its manufacturer-specific data (type 0xFF).
 */
package com.gizwits.gizwifisdk.protocol;

public class EspBleConfigParse {
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;

    private boolean success;
    private String mac;

    public EspBleConfigParse(byte[] scanRecord) {
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0) {
                break;
            }
            if (i + length >= scanRecord.length) {
                return;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int dataLength = length - 1;
            if (type == TYPE_MANUFACTURER_DATA) {
                if (dataLength < 6) {
                    return;
                }
                StringBuilder hex = new StringBuilder();
                for (int j = i + 2 + dataLength - 6; j < i + 2 + dataLength; j++) {
                    hex.append(String.format("%02X", scanRecord[j] & 0xFF));
                }
                mac = hex.toString();
                success = true;
                return;
            }
            i += length + 1;
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMac() {
        return mac;
    }
}
