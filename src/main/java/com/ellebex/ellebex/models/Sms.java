package com.ellebex.ellebex.models;

/**
 * Body of the SMS resend and verification requests.
 */
public class Sms {

    private String user_token;
    private String user_sms_code;

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setUser_sms_code(String user_sms_code) {
        this.user_sms_code = user_sms_code;
    }
}
