/*
 * Tests the task screen and the results it reports. openTask signs a user in, goes through the
 * home menu and the task list to one task, and waits for that task's counters to load. start
 * launches ViewTaskActivity for the task and keeps its request intent, so the result can be
 * returned later. The tests check that impressions, videos and installs credit the balance and the
 * backend counters on success, that failures are reported without credit, and that a stale token
 * signs the user out.
 */
package com.ixtevo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevo.AppReceiver;
import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.R;
import com.ixtevo.utils.TextDrawable;

import backend.Backend;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /** Signs in, opens Today's Task from the home menu and the task on the button; waits for its counters. */
    static TaskActivity openTask(String email, int button) throws Exception {
        // Each call signs in a new user, so the counters and the balance start from the backend's
        // defaults.
        Task list = Host.start(Host.tapThroughInterstitial(Host.signIn(email), R.id.llTask));
        list.findViewById(button).performClick();
        TaskActivity task = Host.startNext();
        // The install label gets its text once the counters load, so a non-empty label marks the
        // screen as ready.
        Host.waitFor(() -> text(task, R.id.txtInstall).length() > 0);
        return task;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the backend's counters for one task name. The assertions below read index 0 as
     * attempts, index 1 as successes and index 2 as failures.
     */
    private static int[] counters(String email, String task) {
        return Host.backend.userByEmail(email).counters.get(task);
    }

    /** Runs ViewTaskActivity from the task's Start button; leaves it open. */
    static ViewTaskActivity start(TaskActivity task, Intent[] request) throws Exception {
        task.findViewById(R.id.btnStart).performClick();
        // The request is kept in the array so that callers can hand it to Host.returnResult
        // together with the finished view.
        request[0] = Host.nextStarted();
        return Host.start(request[0]);
    }

    @Test
    public void loadsCountersAndReportsImpressionResults() throws Exception {
        TaskActivity task = openTask("imp@gmail.com", R.id.btnImpression);
        assertEquals("Install", text(task, R.id.txtInstall));
        // A new user starts with a balance of 10 and no videos.
        assertEquals("₹ 10", text(task, R.id.txtBalance));
        assertEquals("0", text(task, R.id.txtTotalVideo));
        assertTrue(((ImageView) task.findViewById(R.id.ivTotalImpression)).getDrawable() instanceof TextDrawable);

        // the interstitial is shown and closed: a success
        long threads = Host.volleyThreads();
        Intent[] request = new Intent[1];
        ViewTaskActivity view = start(task, request);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Host.waitFor(view::isFinishing);
        Host.returnResult(task, request[0], view);
        // One impression success adds 1 to the balance, taking it from 10 to 11.
        Host.waitFor(() -> text(task, R.id.txtBalance).equals("₹ 11"));
        assertEquals(1, counters("imp@gmail.com", "Impression")[1]);
        // The Volley thread count is the same after the report as before it, so reporting leaves
        // no extra threads behind.
        assertEquals(threads, Host.volleyThreads());

        // left before the ad closed: a failure, nothing credited
        view = start(task, request);
        // Pressing back before the ad closes ends the view without the impression being done.
        view.onBackPressed();
        Host.returnResult(task, request[0], view);
        // The second attempt brings the attempt count to 2, the failure count becomes 1, and the
        // balance stays at 11.
        Host.waitFor(() -> counters("imp@gmail.com", "Impression")[0] == 2);
        assertEquals(1, counters("imp@gmail.com", "Impression")[2]);
        assertEquals("11", Constant.balance);
    }

    @Test
    public void videoIsRewardedAndReportedWhileASecondTapWaits() throws Exception {
        TaskActivity task = openTask("video@gmail.com", R.id.btnVideo);
        // canLoad "0": the Unity ad was shown once
        assertTrue(isLoad(task));

        // a video that fails to load leaves the button free for the next tap
        String video = Constant.admobVideo;
        // An empty video unit id makes the load fail, and the button must still accept the next
        // tap.
        Constant.admobVideo = "";
        task.findViewById(R.id.btnStart).performClick();
        Host.waitFor(() -> true);
        // Restoring the unit id lets the next tap load the video. The tap after it arrives during
        // loading and only gets the wait toast.
        Constant.admobVideo = video;
        task.findViewById(R.id.btnStart).performClick();
        task.findViewById(R.id.btnStart).performClick();
        assertEquals("Please wait, video will load soon", ShadowToast.getTextOfLatestToast());
        // The reward raises both video counts to 1 and the balance from 10 to 12.
        Host.waitFor(() -> text(task, R.id.txtSuccessVideo).equals("1"));
        assertEquals("1", text(task, R.id.txtTotalVideo));
        assertEquals("₹ 12", text(task, R.id.txtBalance));
    }

    /**
     * Reads the private isLoad field by reflection. getDeclaredField finds the field only if
     * TaskActivity declares it itself.
     */
    private static boolean isLoad(TaskActivity task) throws Exception {
        java.lang.reflect.Field field = TaskActivity.class.getDeclaredField("isLoad");
        field.setAccessible(true);
        return field.getBoolean(task);
    }

    @Test
    public void installIsCreditedAfterAnAdClickAndReportedAsFailedWithout() throws Exception {
        String email = "install@gmail.com";
        TaskActivity task = openTask(email, R.id.btnInstall);
        Intent[] request = new Intent[1];
        ViewTaskActivity view = start(task, request);
        // The banner click marks the ad as clicked, and an install needs that click before it can
        // be credited.
        ViewTaskActivityTest.clickBanner(view);
        // the system hands the package broadcast to the manifest's receiver (Robolectric's
        // registration of it drops the data scheme that the broadcast carries)
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is looked up by action alone and is then called directly with the full
        // intent, which carries the package URI.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(receivers.get(0) instanceof AppReceiver);
        receivers.get(0).onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Host.waitFor(() -> AppReceiver.isSuccessfulInstall);
        Backend.User user = Host.backend.userByEmail(email);
        // The install counts as a success as soon as the receiver reports it, before the view
        // closes.
        assertEquals(1, user.counters.get("Install")[1]);
        view.onBackPressed();
        Host.returnResult(task, request[0], view);
        // An install credits 5, taking the balance from 10 to 15.
        Host.waitFor(() -> text(task, R.id.txtBalance).equals("₹ 15"));

        // a second install task: an ad click but no package added
        view = start(task, request);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        Host.waitFor(() -> true);
        view.onBackPressed();
        Host.returnResult(task, request[0], view);
        // With no package installed, this second install is reported as a failure, and the backend
        // balance stays at 15.
        Host.waitFor(() -> user.counters.get("Install")[2] == 1);
        assertEquals("15", user.balance.toPlainString());
    }

    @Test
    public void expiredSessionLogsOutAndOpensSignIn() throws Exception {
        Host.signIn("stale@gmail.com");
        Constant.saveToken(RuntimeEnvironment.getApplication(), "stale");
        // Opens the task directly with the extras that Task passes, so the counters request goes
        // out with the stale token.
        TaskActivity task = Host.start(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                .putExtra("task", "impression").putExtra("name", "Impression Task").putExtra("canLoad", "1"));
        Host.loginAgain(task);
    }
}
