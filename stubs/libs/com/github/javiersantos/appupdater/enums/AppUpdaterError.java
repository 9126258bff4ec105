package com.github.javiersantos.appupdater.enums;

/** Stand-in for AppUpdater: why a check failed. */
public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE
}
