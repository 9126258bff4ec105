/*
 * Write-only request body of three strings with setters and no getters. A field whose setter is
 * never called stays null in the request.
 */
package com.ellebex.ellebex.models;

/**
 * Body of the login and forgotten-password requests.
 */
public class Login {

    private String user_phone;
    private String user_password;
    private String user_device_id;

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setUser_device_id(String user_device_id) {
        this.user_device_id = user_device_id;
    }
}
