/*
 * Tests the home menu reached after sign-in. Three package-private helpers, which MainActivityTest
 * also uses, walk through the tiles. In-app tiles open their screens after an interstitial, share
 * tiles send the referral text, and link tiles open the store page or the backend's links. The
 * tests run these helpers on a signed-in MenuActivity. They also check that the interstitial shows
 * again after the menu is stopped and resumed, and that a back key in the menu's fragment resets
 * the static selectedItem.
 */
package com.ixtevo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.ixtevo.Constant;
import com.ixtevo.Host;
import com.ixtevo.R;
import com.ixtevo.Utilities;
import com.ixtevo.notification.NotificationActivity;
import com.ixtevo.redeem.RedeemActivity;
import com.ixtevo.redeem.RedeemHistoryActivity;
import com.ixtevo.support.SupportActivity;
import com.ixtevo.task.Task;
import com.ixtevo.wallet.WalletActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** Each in-app tile opens its screen through the interstitial, and the screen shows its texts. */
    static void tilesOpenTheirScreens(Activity home) throws Exception {
        // The three arrays are parallel: index i pairs a tile with the screen it opens and with
        // the title that screen shows.
        int[] tiles = {R.id.llTask, R.id.llRedeem, R.id.llHistory, R.id.llWallet, R.id.llNotification, R.id.llSupport};
        Class<?>[] screens = {Task.class, RedeemActivity.class, RedeemHistoryActivity.class, WalletActivity.class,
                NotificationActivity.class, SupportActivity.class};
        String[] titles = {"Today's Task", "Redeem", "Gift Card History", "Wallet", "Notification", "Support Center"};
        for (int i = 0; i < tiles.length; i++) {
            // The returned intent is started directly, because the test plays the system's part in
            // opening it.
            Intent intent = Host.tapThroughInterstitial(home, tiles[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            List<String> texts = Host.texts(Host.start(intent));
            assertTrue(texts.toString(), texts.contains(titles[i]));
            // Every screen shows the balance after the rupee sign, read from the shared Constant
            // field.
            assertTrue(texts.toString(), texts.contains("₹ " + Constant.balance));
            if (screens[i] == NotificationActivity.class) {
                assertTrue(texts.contains("Complete today's tasks to earn Coins."));
            }
        }
    }

    /** WhatsApp (missing, then installed) and Share send the backend's share text. */
    static void shareTilesSendTheShareText(Activity home) {
        // With no WhatsApp package installed, the first click can only show the toast, so the test
        // waits until that toast appears.
        home.findViewById(R.id.llWhatsApp).performClick();
        Host.waitFor(() -> "WhatsApp is not installed".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = Constant.WHATSAPP;
        // Installing a package named Constant.WHATSAPP lets the second click build a share intent
        // for that package.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        home.findViewById(R.id.llWhatsApp).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, and that share intent's
        // package ties the share to WhatsApp.
        Intent shared = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constant.WHATSAPP, shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + Constant.referralCode));

        home.findViewById(R.id.llShare).performClick();
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + Constant.referralCode));
    }

    /** Rate opens the store page, the link tiles the link that the backend returns. */
    static void linkTilesOpenTheirLinks(Activity home, int[] tiles, String[] links) {
        // The store page link is built from the app's own package id.
        home.findViewById(R.id.llRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.ixtevo", Host.nextStarted().getDataString());
        // tiles and links are parallel arrays, so each tile must open links[i] with ACTION_VIEW.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent view = Host.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void homeShowsTheUserAndItsTilesWork() throws Exception {
        MenuActivity home = Host.signIn("home@gmail.com");
        tilesOpenTheirScreens(home);
        shareTilesSendTheShareText(home);
        // Unlike MainActivity, the menu also has a Telegram tile.
        linkTilesOpenTheirLinks(home,
                new int[]{R.id.llYouTube, R.id.llTelegram, R.id.llFacebook, R.id.llPrivacy},
                new String[]{"https://www.youtube.com/", "https://t.me/", "https://www.facebook.com/", Utilities.BASE_URL + "privacy"});
    }

    @Test
    public void interstitialShowsAgainAfterTheUserComesBack() throws Exception {
        // Signs in by hand rather than through Host.signIn, so the test keeps the
        // ActivityController and can drive the lifecycle itself.
        Host.pickAccount(Host.launchToSignIn(), "again@gmail.com");
        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class, Host.nextStarted()).setup();
        Host.tapThroughInterstitial(home.get(), R.id.llWallet);
        // Stopping and resuming the menu means the second tap meets an interstitial again, so
        // tapThroughInterstitial still has one to pass through.
        home.pause().stop().restart().resume();
        Intent intent = Host.tapThroughInterstitial(home.get(), R.id.llNotification);
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void backInTheMenuResetsTheSelectedItem() throws Exception {
        MenuActivity home = Host.signIn("back@gmail.com");
        // selectedItem is static, so setting it here stands for an earlier selection that the back
        // key must clear.
        MenuActivity.selectedItem = 2;
        // The key event is sent to the view of the first fragment.
        home.getSupportFragmentManager().getFragments().get(0).getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, MenuActivity.selectedItem);
    }
}
