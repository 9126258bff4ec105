/*
 * Write-only request body of twelve strings, each with its own setter and none with a getter. The
 * class neither checks nor derives any value, and a field whose setter is never called stays null.
 */
package com.ellebex.ellebex.models;

/**
 * Body of the register and push-token requests.
 */
public class Register {

    private String user_name;
    private String user_first_name;
    private String user_last_name;
    private String user_phone;
    private String user_email;
    private String user_password;
    /**
     * Age, gender and interested gender are plain strings, so no range or format check happens
     * here; setUser_age, for example, accepts any text the caller passes.
     */
    private String user_age;
    private String user_gender;
    /**
     * The Android id, IP address and device id are three separate strings that the caller sets one
     * by one; none is derived from another here.
     */
    private String android_id;
    private String ip_address;
    private String user_device_id;
    private String user_interesting_gender;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_first_name(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    public void setUser_last_name(String user_last_name) {
        this.user_last_name = user_last_name;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setUser_device_id(String user_device_id) {
        this.user_device_id = user_device_id;
    }

    public void setUser_interesting_gender(String user_interesting_gender) {
        this.user_interesting_gender = user_interesting_gender;
    }
}
