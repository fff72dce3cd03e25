/*
 * Stand-in for the grantor permission library, which no registry serves: the answer to
 * PermissionsUtil.requestPermission.
 */
package com.github.dfqin.grantor;

public interface PermissionListener {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
