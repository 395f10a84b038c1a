package com.ixtevo.permissionhelper;

/**
 * The outcome of ActivityManagePermission.askCompactPermissions.
 */
public interface PermissionResult {

    void permissionGranted();

    /** Denied, and the system may still ask again. */
    void permissionDenied();

    /** Denied with "don't ask again": only the app's settings screen can grant it now. */
    void permissionForeverDenied();
}
