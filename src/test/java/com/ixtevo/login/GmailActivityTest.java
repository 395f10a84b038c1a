/*
 * Tests the sign-in screen. Picking an account signs the user up on the backend, stores the login
 * flag, token and profile fields, finishes the sign-in screen and opens a home menu that greets
 * the user. A cancelled pick shows a toast instead. An address that the backend rejects shows its
 * message in a dialog and leaves nothing stored or started.
 */
package com.ixtevo.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.menu.MenuActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GmailActivityTest {

    @Test
    public void pickedAccountSignsUpStoresTheProfileAndOpensHome() throws Exception {
        GmailActivity login = Host.launchToSignIn();
        Intent picker = Host.pickAccount(login, "asha@gmail.com");
        // The account picker offers only Google accounts.
        assertArrayEquals(new String[]{"com.google"}, picker.getStringArrayExtra("allowableAccountTypes"));
        MenuActivity home = Host.startNext();

        Backend.User user = Host.backend.userByEmail("asha@gmail.com");
        // The backend saved the user with the same imeiNo value that the app holds.
        assertEquals("356938035643809", user.imeiNo);
        assertTrue(Constant.getLoginDetail(login));
        assertEquals(user.token, Constant.getToken(login));
        assertEquals(user.id, Constant.userId);
        assertEquals(user.referralCode, Constant.referralCode);
        assertEquals("", Constant.photo);
        assertTrue(login.isFinishing());
        // The greeting shows the part of the address before the @, in capitals.
        assertTrue(Host.texts(home).contains("Welcome back, ASHA"));
        assertTrue(Host.texts(home).contains("Your Pin is " + user.pin));
    }

    @Test
    public void cancelledPickOrFailedReplyStaysWithAMessage() throws Exception {
        GmailActivity login = Host.launchToSignIn();
        // A null account stands for the user cancelling the picker.
        Host.pickAccount(login, null);
        assertEquals("Please choose an account to sign in", ShadowToast.getTextOfLatestToast());

        Host.pickAccount(login, "not-an-email");
        assertTrue(Host.dialogTexts().contains("A valid email is required."));
        assertFalse(login.isFinishing());
        assertFalse(Constant.getLoginDetail(login));
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }
}
