package com.ellebex.ellebex.models;

/**
 * The offline duration setting of the server.
 */
public class Duration {

    private String duration;

    public String getDuration() {
        return duration;
    }
}
