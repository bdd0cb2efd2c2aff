/*
 * Stand-in for the ESP BluFi client library (com.espressif.blufi), not served from the registries
 * here. It also stands in for the ESP device behind it. Only the type is named.
 */
package com.espressif.blufi.response;

/** The device's BluFi protocol version. */
public class BlufiVersionResponse {
}
