/*
 * Tests the rules that decide when ViewTaskActivity counts its task as done. An impression needs
 * the interstitial to be shown and then closed. An install needs a click on the banner or on the
 * interstitial before the user leaves. Each case checks that the activity finishes with RESULT_OK
 * or RESULT_CANCELED and with the task key in its result intent. The click flags are static, so
 * the tests clear them before each run that depends on them.
 */
package com.ixtevo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTaskActivityTest {

    /**
     * Clicks the first child of the adView container, which is where the banner sits.
     */
    static void clickBanner(ViewTaskActivity view) {
        Host.waitFor(() -> true); // the banner loads
        ((LinearLayout) view.findViewById(R.id.adView)).getChildAt(0).performClick();
    }

    private static Dialog shownAd() {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the view is closing with the expected result code and that its result intent
     * names the task.
     */
    private static void assertResult(Activity view, int resultCode, String task) {
        assertTrue(view.isFinishing());
        assertEquals(resultCode, shadowOf(view).getResultCode());
        assertEquals(task, shadowOf(view).getResultIntent().getStringExtra("task"));
    }

    @Test
    public void impressionIsDoneOnceTheInterstitialIsShownAndClosed() throws Exception {
        TaskActivity task = TaskActivityTest.openTask("view-imp@gmail.com", R.id.btnImpression);
        Intent[] request = new Intent[1];
        ViewTaskActivity view = TaskActivityTest.start(task, request);
        // name is static, so it is read from the class, and it matches the title that TaskActivity
        // was opened with.
        assertEquals("Impression Task", ViewTaskActivity.name);
        Dialog ad = shownAd();
        // The view stays open while the ad is showing, and only closing the ad finishes it.
        assertFalse(view.isFinishing());
        ad.dismiss();
        Host.waitFor(view::isFinishing);
        assertResult(view, Activity.RESULT_OK, "impression");

        // leaving before the ad closes, by back or for a failed load, is not done
        view = TaskActivityTest.start(task, request);
        view.onBackPressed();
        assertResult(view, Activity.RESULT_CANCELED, "impression");
        // An empty interstitial unit id makes the load fail, and the view then cancels without any
        // input from the user.
        Constant.admobInterstitial = "";
        view = TaskActivityTest.start(task, request);
        Host.waitFor(() -> true);
        assertResult(view, Activity.RESULT_CANCELED, "impression");
    }

    @Test
    public void installStaysAndIsDoneWhenLeftAfterAnAdClick() throws Exception {
        TaskActivity task = TaskActivityTest.openTask("view-inst@gmail.com", R.id.btnInstall);
        Intent[] request = new Intent[1];
        ViewTaskActivity view = TaskActivityTest.start(task, request);
        // For an install, closing the ad without a click leaves the view open, and back then gives
        // RESULT_CANCELED.
        shownAd().dismiss();
        Host.waitFor(() -> true);
        assertFalse(view.isFinishing());
        view.onBackPressed();
        assertResult(view, Activity.RESULT_CANCELED, "install");

        // The flag is static and could carry over from an earlier run, so it is cleared first.
        ViewTaskActivity.isClickedOnBanner = false;
        view = TaskActivityTest.start(task, request);
        clickBanner(view);
        assertTrue(ViewTaskActivity.isClickedOnBanner);
        view.onBackPressed();
        assertResult(view, Activity.RESULT_OK, "install");

        ViewTaskActivity.isClickedOnInterstitial = false;
        view = TaskActivityTest.start(task, request);
        ((ViewGroup) shownAd().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ViewTaskActivity.isClickedOnInterstitial);
        view.onBackPressed();
        assertResult(view, Activity.RESULT_OK, "install");
    }
}
