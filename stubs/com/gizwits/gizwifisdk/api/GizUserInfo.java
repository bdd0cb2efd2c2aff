/*
 * Stand-in for the Wi-Fi SDK's user information (com.gizwits.gizwifisdk.api): the maker's SDK is
 * closed and not served. The gender reads as unknown until it is set.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizUserGenderType;

public class GizUserInfo {
    String uid;
    String username;
    String email;
    String phone;
    boolean isAnonymous;
    String name;
    GizUserGenderType userGender;
    String birthday;
    String address;
    String remark;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public String getName() {
        return name;
    }

    public GizUserGenderType getUserGender() {
        return userGender == null ? GizUserGenderType.GizUserGenderUnknown : userGender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public void setUserGender(GizUserGenderType userGender) {
        this.userGender = userGender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
