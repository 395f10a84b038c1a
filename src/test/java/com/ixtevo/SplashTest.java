/*
 * Checks that the splash screen routes by the stored sign-in flag. With no flag it starts the
 * account sign-in screen; once the flag is set to true, it starts the home menu.
 */
package com.ixtevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixtevo.login.GmailActivity;
import com.ixtevo.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Starts a fresh splash activity and returns the class name of the activity that it started
     * next.
     */
    private String next() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return Host.nextStarted().getComponent().getClassName();
    }

    @Test
    public void signedInUserGoesHomeAndAnyoneElseToSignIn() throws Exception {
        // This call runs before this test's new application has stored any sign-in flag.
        assertEquals(GmailActivity.class.getName(), next());
        Constant.setLoginDetail(RuntimeEnvironment.getApplication(), true);
        assertEquals(MenuActivity.class.getName(), next());
    }
}
