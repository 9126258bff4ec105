package com.ellebex.ellebex.models;

/**
 * One day of a member's weekly call calendar; times are "HH:MM".
 */
public class AvailableDay {

    private String is_online;
    private String start_time;
    private String end_time;

    public String getIs_online() {
        return is_online;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
