package com.github.javiersantos.appupdater.objects;

/** Stand-in for AppUpdater: a found update. */
public class Update {
}
