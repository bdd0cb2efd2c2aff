/*
 * Stand-in for the Wi-Fi SDK's enums (com.gizwits.gizwifisdk.enumration): the maker's SDK is closed
 * and not served. Only the constants the project names.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizUserGenderType {
    GizUserGenderMale,
    GizUserGenderFemale,
    GizUserGenderUnknown;
}
