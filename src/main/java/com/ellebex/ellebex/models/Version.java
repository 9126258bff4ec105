package com.ellebex.ellebex.models;

/**
 * The app version the server expects.
 */
public class Version {

    private String version;

    public String getVersion() {
        return version;
    }
}
