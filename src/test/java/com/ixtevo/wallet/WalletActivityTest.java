/*
 * Robolectric tests of WalletActivity: each test signs a user into MenuActivity through Host,
 * opens the wallet from the llWallet item past an interstitial, then checks the shown amounts, a
 * dialog or a logout. Tests steer the replies by changing the in-memory backend's user through
 * Host.backend or by changing Constant fields before opening.
 */
package com.ixtevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.R;
import com.ixtevo.menu.MenuActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    private static WalletActivity open(MenuActivity home) throws Exception {
        return Host.start(Host.tapThroughInterstitial(home, R.id.llWallet));
    }

    private static String text(WalletActivity wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBreakdownAndRefreshesOnPull() throws Exception {
        WalletActivity wallet = open(Host.signIn("wallet@gmail.com"));
        // The breakdown fills in only after the wallet reply arrives, so the test waits on the
        // total before asserting the other fields.
        Host.waitFor(() -> text(wallet, R.id.txtTotal).equals("₹ 10"));
        assertEquals("₹ 10", text(wallet, R.id.txtWelcomePoints));
        assertEquals("₹ 0", text(wallet, R.id.txtYourPoints));
        assertEquals("Impression Coin", text(wallet, R.id.lblImpression));
        // A new user starts with the backend's welcome coin of 10 and no task credits, giving ₹ 10
        // total, ₹ 10 welcome points and ₹ 0 earned points.
        assertEquals("10", Constant.balance);

        // The thread count is taken before the refresh so the final assertion shows a
        // pull-to-refresh starts no extra Volley threads.
        long threads = Host.volleyThreads();
        Host.backend.userByEmail("wallet@gmail.com").balance = new BigDecimal(25);
        SwipeRefreshLayout swipe = wallet.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is read by reflection and onRefresh is called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.waitFor(() -> text(wallet, R.id.txtTotal).equals("₹ 25"));
        assertEquals(threads, Host.volleyThreads());
    }

    @Test
    public void noNetworkShowsTheInternetDialog() throws Exception {
        MenuActivity home = Host.signIn("offline@gmail.com");
        // With no active network, the wallet must show the internet error dialog.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(home);
        assertTrue(Host.dialogTexts().contains(Constant.internetErrorTitle));
    }

    @Test
    public void failShowsItsMessageAndExpiredSessionLogsOut() throws Exception {
        MenuActivity home = Host.signIn("blocked@gmail.com");
        // A set blockReason makes the backend answer getWallet with status "fail" and that reason
        // as its message.
        Host.backend.userByEmail("blocked@gmail.com").blockReason = "Your account is blocked.";
        open(home);
        assertTrue(Host.dialogTexts().contains("Your account is blocked."));

        // Backend user ids start at 1, so "0" matches no user and getWallet answers
        // session_expired, which must log the user out.
        Constant.userId = "0";
        Host.loginAgain(open(home));
    }
}
