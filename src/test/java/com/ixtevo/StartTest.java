/*
 * Tests the launcher's startup path, in which the user's answer to the phone-state permission
 * request decides what follows. A grant sends a config request to the backend, stores its values
 * and opens the splash screen, even when the backend is gone or never answers. A denial keeps the
 * activity open, and a denial with no rationale to show opens this app's page in system settings.
 * Each test starts from launch(), which also takes the permission dialog's start off the queue,
 * and then feeds the user's answer in through answer().
 */
package com.ixtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the single permission passed back in every simulated answer.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    /** The launcher, as the system starts it, asking for the permission the user then grants. */
    private ActivityController<InitActivity> launch() throws Exception {
        Application app = Host.device();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, and that is where it
        // requests the permission that the next line checks.
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class, launcher).setup();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Removes the dialog's start from the queue, so later nextStarted calls see only the
        // activities that the app itself starts.
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        return controller;
    }

    /**
     * Replays the system's callback with the code of the last request, so the code always matches
     * whatever the activity chose.
     */
    private void answer(InitActivity activity, int result) {
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PHONE_STATE, new int[]{result});
    }

    @Test
    public void grantedPermissionStoresTheConfigAndOpensSplash() throws Exception {
        InitActivity activity = launch().get();
        // The grant is recorded on the application before the callback, so a permission check
        // inside the activity also passes.
        shadowOf(activity.getApplication()).grantPermissions(PHONE_STATE);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The signup endpoint comes from the config reply and is stored as the base URL plus
        // "signUp".
        assertEquals(Utilities.BASE_URL + "signUp", Constant.getAPI(activity, "signup_api"));
        assertEquals("stand-in/interstitial", Constant.admobInterstitial);
        assertEquals("356938035643809", Constant.imeiNo);
        assertEquals("1", Constant.version_code);
    }

    @Test
    public void failedConfigRequestStillOpensSplash() throws Exception {
        InitActivity activity = launch().get();
        shadowOf(activity.getApplication()).grantPermissions(PHONE_STATE);
        // Stopping the backend and clearing the field makes the config request fail. The empty
        // signup entry checked below shows that nothing was stored.
        Host.backend.stop();
        Host.backend = null;
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("", Constant.getAPI(activity, "signup_api"));
    }

    @Test
    public void stalledConfigServerStillOpensSplash() throws Exception {
        InitActivity activity = launch().get();
        shadowOf(activity.getApplication()).grantPermissions(PHONE_STATE);
        synchronized (Host.backend) { // the backend answers nothing while the test holds it
            answer(activity, PackageManager.PERMISSION_GRANTED);
            // The splash screen opens while the reply is still blocked, so the activity does not
            // wait for the config before it moves on.
            assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void deniedStaysAndDeniedForeverOpensTheAppSettings() throws Exception {
        InitActivity activity = launch().get();
        // When a rationale can be shown, the denial is a plain one: nothing starts and the
        // activity stays open.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        Host.waitFor(() -> true);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(!activity.isFinishing());

        // With no rationale to show, Android treats the denial as permanent, and the activity then
        // sends the user to this app's details page in system settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        Intent settings = Host.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixtevo", settings.getDataString());
    }
}
