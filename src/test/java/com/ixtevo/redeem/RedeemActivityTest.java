/*
 * Tests the transfer form on the redeem screen, which is opened from the home menu after sign-in.
 * Empty mobile or amount fields are refused with a toast, and nothing reaches the backend. A
 * transfer lowers both the stored and the shown balance. An overdraft is refused with a dialog. A
 * stale token signs the user out.
 */
package com.ixtevo.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    private static RedeemActivity open(String email) throws Exception {
        return Host.start(Host.tapThroughInterstitial(Host.signIn(email), R.id.llRedeem));
    }

    /**
     * Fills in both fields and presses Transfer, so each call submits one request.
     */
    private static void transfer(RedeemActivity redeem, String mobile, String amount) {
        ((EditText) redeem.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) redeem.findViewById(R.id.etAmount)).setText(amount);
        redeem.findViewById(R.id.btnTransfer).performClick();
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        RedeemActivity redeem = open("empty@gmail.com");
        transfer(redeem, "", "5");
        assertEquals("Please Enter the Mobile Number", ShadowToast.getTextOfLatestToast());
        transfer(redeem, "9876543210", "");
        assertEquals("Please Enter the Amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Host.backend.userByEmail("empty@gmail.com").transfers.size());
    }

    @Test
    public void transferTakesTheAmountFromTheBalanceAndAnOverdraftIsRefused() throws Exception {
        RedeemActivity redeem = open("redeem@gmail.com");
        // A new user starts with a balance of 10, so a transfer of 4 leaves 6.
        transfer(redeem, "9876543210", "4");
        Host.waitFor(() -> "Transfer request of 4 to 9876543210 received.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", Constant.balance);
        // The total label and the balance label both show the new balance.
        for (int label : new int[]{R.id.txtTotal, R.id.txtBalance}) {
            assertEquals("₹ 6", ((TextView) redeem.findViewById(label)).getText().toString());
        }
        assertEquals("6", Host.backend.userByEmail("redeem@gmail.com").balance.toPlainString());

        // 50 is more than the remaining 6, so the transfer is refused and the backend balance
        // stays unchanged.
        transfer(redeem, "9876543210", "50");
        assertTrue(Host.dialogTexts().contains("Insufficient balance."));
        assertEquals("6", Host.backend.userByEmail("redeem@gmail.com").balance.toPlainString());
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        RedeemActivity redeem = open("expired@gmail.com");
        // Replacing the saved token means the next request carries a token that the backend does
        // not know, and Host.loginAgain then checks the sign-out.
        Constant.saveToken(redeem, "stale");
        transfer(redeem, "9876543210", "1");
        Host.loginAgain(redeem);
    }
}
