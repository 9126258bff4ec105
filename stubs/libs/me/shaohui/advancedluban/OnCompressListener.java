package me.shaohui.advancedluban;

import java.io.File;

/** Stand-in for AdvancedLuban: the steps of one compression. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
