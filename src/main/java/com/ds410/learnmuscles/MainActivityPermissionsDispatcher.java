/*
 * Gates MainActivity.storagePermissionRequest behind both storage permissions: it calls the method
 * at once when they are held, and otherwise requests them with request code 0 and lets
 * onRequestPermissionsResult decide.
 */
package com.ds410.learnmuscles;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_STORAGEPERMISSIONREQUEST = 0;

    private static final String[] PERMISSION_STORAGEPERMISSIONREQUEST = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivityPermissionsDispatcher() {
    }

    static void storagePermissionRequestWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSIONREQUEST)) {
            target.storagePermissionRequest();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSIONREQUEST, REQUEST_STORAGEPERMISSIONREQUEST);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_STORAGEPERMISSIONREQUEST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.storagePermissionRequest();
                } else {
                    // After a denial, a false rationale flag is treated as a permanent refusal and
                    // goes to onNeverAskAgain; true goes to onPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSIONREQUEST)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
        }
    }
}
