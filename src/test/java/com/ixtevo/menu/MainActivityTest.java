/*
 * Checks that MainActivity offers the same tiles as the home menu, by reusing MenuActivityTest's
 * helpers, but without a Telegram link tile. It also checks that MainActivity exits only on a
 * second back press within two seconds of the first.
 */
package com.ixtevo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtevo.Host;
import com.ixtevo.R;
import com.ixtevo.Utilities;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesWorkAsInTheMenu() throws Exception {
        Host.signIn("main@gmail.com");
        MainActivity home = Host.start(new Intent(Host.device(), MainActivity.class));
        assertTrue(Host.texts(home).contains("Welcome back, MAIN"));
        // The user signed in above supplies the balance, referral code and greeting that these
        // helpers check.
        MenuActivityTest.tilesOpenTheirScreens(home);
        MenuActivityTest.shareTilesSendTheShareText(home);
        MenuActivityTest.linkTilesOpenTheirLinks(home,
                new int[]{R.id.llYouTube, R.id.llFacebook, R.id.llPrivacy},
                new String[]{"https://www.youtube.com/", "https://www.facebook.com/", Utilities.BASE_URL + "privacy"});
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() throws Exception {
        MainActivity home = Host.start(new Intent(Host.device(), MainActivity.class));
        home.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // Idling for 2.1 seconds moves past the two-second window. The next press therefore only
        // shows the toast again, and the press after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
