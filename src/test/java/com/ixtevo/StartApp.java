package com.ixtevo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README), not a test: runs the app from its launcher on the backend
 * replacement under Robolectric, the Android host here, doing the host's part: the user's grant
 * of the phone-state permission and the start of each activity that the app starts. It prints
 * each screen it reaches with its visible texts and stops at the first one that waits for the
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = Host.device();
        Activity screen = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(screen);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            System.out.println("(the user grants " + Manifest.permission.READ_PHONE_STATE + ")");
            shadowOf(app).getNextStartedActivity(); // the system's permission dialog
            shadowOf(app).grantPermissions(request.requestedPermissions);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        while (true) {
            Activity current = screen;
            long end = System.currentTimeMillis() + 3000;
            Host.waitFor(() -> current.isFinishing() || System.currentTimeMillis() > end);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (!current.isFinishing() || next == null) break;
            if (current instanceof InitActivity) {
                System.out.println("(config from the backend: " + app.getSharedPreferences("api", 0).getString("response", "none") + ")");
            }
            screen = Host.start(next);
            print(screen);
        }
        System.out.println("== waiting for the user on " + screen.getClass().getSimpleName());
    }

    private static void print(Activity screen) {
        Host.waitFor(() -> true);
        System.out.println("== " + screen.getClass().getName());
        for (String text : Host.texts(screen)) System.out.println("   " + text);
    }
}
