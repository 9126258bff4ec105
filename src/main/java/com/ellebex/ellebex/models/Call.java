package com.ellebex.ellebex.models;

/**
 * A call: the answer of a call request (call_id, central_phone) or a row of the call lists.
 */
public class Call {

    private String call_id;
    private String central_phone;
    private String user_id;
    private String user_name;
    private String user_profile_picture;
    private String call_duration;
    private String call_date;

    public String getCall_id() {
        return call_id;
    }

    public String getCentral_phone() {
        return central_phone;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_profile_picture() {
        return user_profile_picture;
    }

    public String getCall_duration() {
        return call_duration;
    }

    public String getCall_date() {
        return call_date;
    }
}
