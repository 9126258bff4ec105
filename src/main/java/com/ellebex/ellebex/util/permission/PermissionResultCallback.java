package com.ellebex.ellebex.util.permission;

import java.util.ArrayList;

/**
 * The outcome of a PermissionUtils check, reported with the request code it was started with.
 */
public interface PermissionResultCallback {
    void PermissionGranted(int request_code);

    void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

    void PermissionDenied(int request_code);

    void NeverAskAgain(int request_code);
}
