package com.ixtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ixtevo.login.GmailActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Does the Android host's part for the tests and the start run: the backend replacement, the
 * device, the user's permission grant, the main looper that Volley answers on, and the start of
 * each activity that the app starts.
 */
public class Host {

    public static Backend backend;

    /** Starts the backend once and gives the device an id and Picasso its provider. */
    public static Application device() throws Exception {
        if (backend == null) backend = Backend.start(Utilities.BASE_URL);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Robolectric.setupContentProvider(PicassoProvider.class);
        return app;
    }

    /** Idles the main looper, where Volley delivers its replies, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The live Volley network dispatchers: each request queue started adds its own. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The next activity intent the app starts, waiting for it. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity named", intent.getComponent());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that the app starts. */
    public static <T extends Activity> T startNext() throws ClassNotFoundException {
        return start(nextStarted());
    }

    /** Hands the finished child's result back to the caller that started it with the request. */
    public static void returnResult(Activity caller, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps a home tile, closes the interstitial shown on the way and returns the screen's intent. */
    public static Intent tapThroughInterstitial(Activity home, int tile) {
        home.findViewById(tile).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.myAnimation) == null);
        ShadowDialog.getLatestDialog().dismiss();
        return nextStarted();
    }

    /** Waits for the dialog that shows a title (Constant's error dialog, or a session's) and returns its texts. */
    public static List<String> dialogTexts() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** Answers the session dialog with "Login Again" and checks that the sign-in screen opens signed out. */
    public static void loginAgain(Activity screen) {
        assertTrue(dialogTexts().containsAll(List.of("Session", "Login Again")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent signIn = nextStarted();
        assertEquals(GmailActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isTokenExpire", false));
        assertTrue(!Constant.getLoginDetail(screen) && screen.isFinishing());
    }

    /** The account picker's answer (null: cancelled) to GmailActivity's request; returns the request. */
    public static Intent pickAccount(GmailActivity login, String email) {
        login.findViewById(R.id.btnLogin).performClick();
        Intent picker = nextStarted();
        Intent picked = email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        shadowOf(login).receiveResult(picker, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        return picker;
    }

    /** Runs the app from its launcher, with the phone-state permission granted, to the sign-in. */
    public static GmailActivity launchToSignIn() throws Exception {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(new Intent(app, InitActivity.class));
        startNext(); // SplashActivity
        return startNext();
    }

    /** Signs a user in through the app's own screens and returns the home screen. */
    public static <T extends Activity> T signIn(String email) throws Exception {
        pickAccount(launchToSignIn(), email);
        return startNext();
    }

    /** The visible texts of an activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
