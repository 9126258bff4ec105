package com.ellebex.ellebex.models;

/**
 * Body of a like: who likes (user_id, user_token) and whom (user_interection_id, spelled so on the
 * server).
 */
public class Interaction {

    private String user_id;
    private String user_token;
    private String user_interection_id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setUser_interection_id(String user_interection_id) {
        this.user_interection_id = user_interection_id;
    }
}
