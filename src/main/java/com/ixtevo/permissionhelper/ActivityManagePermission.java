package com.ixtevo.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base activity that asks for runtime permissions and reports the answer to a PermissionResult.
 */
public class ActivityManagePermission extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 20;
    private PermissionResult permissionResult;

    /**
     * Reports permissionGranted at once when every permission is already held; otherwise asks the
     * system and reports its answer from onRequestPermissionsResult.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        permissionResult.permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionResult == null) return;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After "don't ask again" the system no longer offers a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permissionResult.permissionDenied();
                } else {
                    permissionResult.permissionForeverDenied();
                }
                return;
            }
        }
        permissionResult.permissionGranted();
    }

    /**
     * Opens the system settings screen of this app, where the user can grant the permission.
     */
    public void openSettingsApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
