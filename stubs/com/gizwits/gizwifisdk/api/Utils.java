/*
 * Stand-in for the Wi-Fi SDK's helpers (com.gizwits.gizwifisdk.api): the maker's SDK is closed and
 * not served.
 */
package com.gizwits.gizwifisdk.api;

public class Utils {

    /** The same hardware address, ignoring letter case and ':' or '-' separators. */
    public static boolean isMacEqual(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return a.replaceAll("[:-]", "").equalsIgnoreCase(b.replaceAll("[:-]", ""));
    }
}
