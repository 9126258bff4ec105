/*
 * Member data of sixteen fields, fifteen strings and a photo list. Only id, user_token, user_name,
 * user_about, user_email and photo_count have setters; the other ten are never assigned in this
 * class and stay as they were filled in.
 */
package com.ellebex.ellebex.models;

import java.util.ArrayList;

/**
 * A member as the backend sends it. The login answer carries the id as "id", the profile
 * answers as "user_id".
 */
public class User {

    /**
     * Both id fields sit side by side. Code that may hold either kind of answer has to check both,
     * since getId stays null when only user_id came in; the account test reads getId from the
     * stored login.
     */
    private String id;
    private String user_id;
    private String user_token;
    /**
     * Account flags are strings. The login tests put "1" in the member's SMS-verify flag to block
     * login and "3" in the status to get the closed-account dialog.
     */
    private String user_sms_verify;
    private String user_status;
    private String user_phone;
    private String user_name;
    private String user_about;
    private String user_age;
    /**
     * getPhotos hands back this same list object rather than a copy, so a caller that removes a
     * deleted photo from it changes this User too.
     */
    private ArrayList<Photo> photos;
    private String user_profile_picture;
    private String call_availability;
    /**
     * Balance and like count are strings, so any arithmetic needs parsing by the caller, and they
     * are null when not sent.
     */
    private String user_balance;
    private String like_count;
    private String user_email;
    private String photo_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getUser_sms_verify() {
        return user_sms_verify;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_about() {
        return user_about;
    }

    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    public String getUser_age() {
        return user_age;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public String getUser_profile_picture() {
        return user_profile_picture;
    }

    public String getCall_availability() {
        return call_availability;
    }

    public String getUser_balance() {
        return user_balance;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(String photo_count) {
        this.photo_count = photo_count;
    }
}
