/*
 * Callback for a granted permission, carrying the request's code.
 */
package com.ellebex.ellebex.ui.fragments.interactions;

public interface PermissionListener {
    public void permissionGranted(int requestCode);
}
