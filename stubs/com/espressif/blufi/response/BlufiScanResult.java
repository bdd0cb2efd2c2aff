/*
 * Stand-in for the ESP BluFi client library (com.espressif.blufi), not served from the registries
 * here. It also stands in for the ESP device behind it. Only the type is named.
 */
package com.espressif.blufi.response;

/** A Wi-Fi network the device reports from its own scan. */
public class BlufiScanResult {
}
