/*
 * check_permission keeps only the permissions not yet granted, without duplicates. It then reports
 * success at once, shows a dialog that cannot be cancelled and whose button starts the request, or
 * requests directly. onRequestPermissionsResult turns the system's answer into exactly one
 * callback.
 */
package com.ellebex.ellebex.util.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for a set of runtime permissions for an activity that is also the PermissionResultCallback.
 * Permissions already granted are not asked again; when the system wants a rationale, the
 * explanation is shown first. The activity hands its onRequestPermissionsResult here.
 */
public class PermissionUtils {

    private final Activity activity;
    private final PermissionResultCallback callback;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // PermissionResultCallback.
        this.callback = (PermissionResultCallback) activity;
    }

    public void check_permission(ArrayList<String> permissions, String explanation, final int request_code) {
        final ArrayList<String> needed = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !needed.contains(permission)) {
                needed.add(permission);
                // The flag turns true if any one needed permission wants a rationale, so a single
                // such permission puts the dialog in front of the whole request.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // An empty list, or one that is already fully granted, reports PermissionGranted straight
        // away with no system prompt.
        if (needed.isEmpty()) {
            callback.PermissionGranted(request_code);
        } else if (rationale) {
            new AlertDialog.Builder(activity)
                    .setTitle("İzin Uyarısı!")
                    .setMessage(explanation)
                    .setCancelable(false)
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(needed, request_code);
                        }
                    })
                    .show();
        } else {
            request(needed, request_code);
        }
    }

    private void request(ArrayList<String> needed, int request_code) {
        ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), request_code);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        // The loop is bounded by both arrays, so arrays of different lengths are never read past
        // their end. An empty result, as Android gives for a cancelled request, grants nothing and
        // falls through to PermissionDenied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                neverAskAgain = true;
            }
        }
        // The checks run in order: all granted, then some granted, then never ask again, then
        // denied. Camera granted with storage refused gives PartialPermissionGranted even if
        // storage was marked never ask again, and the length check keeps an empty answer from
        // counting as all granted.
        if (permissions.length > 0 && granted.size() == permissions.length) {
            callback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(requestCode, granted);
        } else if (neverAskAgain) {
            callback.NeverAskAgain(requestCode);
        } else {
            callback.PermissionDenied(requestCode);
        }
    }
}
