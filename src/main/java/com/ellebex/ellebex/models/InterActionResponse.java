/*
 * Read-only row of four strings with no setters or constructor, so this class never assigns them,
 * and a getter returns null for any field that was not filled in.
 */
package com.ellebex.ellebex.models;

/**
 * One row of the interactions lists: the other member.
 */
public class InterActionResponse {

    private String user_id;
    private String user_interaction_id;
    private String user_name;
    private String user_profile_picture;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_interaction_id() {
        return user_interaction_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_profile_picture() {
        return user_profile_picture;
    }
}
