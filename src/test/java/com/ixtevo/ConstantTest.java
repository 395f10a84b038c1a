/*
 * Checks Constant's stored profile, login flag, server config, menu, dialogs and device helpers on
 * a Robolectric application. Stored values come from a fresh application in each test, so every
 * test first writes what it later reads. The JSON literals use unquoted keys and single quotes,
 * which org.json's parser accepts.
 */
package com.ixtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    /**
     * Every Constant call here stores to and reads from this context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userDetailIsReplacedWholeKeptWhenContentIsMissingAndTheTokenLivesApart() throws Exception {
        // The photo comes from the second argument, not from content; mobileNo is not in the reply
        // and reads as empty, giving the expected string its trailing space.
        Constant.setUserDetail(new JSONObject("{content:{id:'7',name:'Asha',referral_code:'R7',email:'a@b.c',"
                + "imei_no:'35',my_pin:'4321',user_token:'t7'}}"), "p.png", app);
        Constant.getUserDetail(app);
        assertEquals("7 Asha R7 a@b.c 35 4321 p.png ", Constant.userId + " " + Constant.userName + " "
                + Constant.referralCode + " " + Constant.email + " " + Constant.imeiNo + " " + Constant.myPin + " "
                + Constant.photo + " " + Constant.mobileNo);
        // The token is read by getToken rather than from a static field.
        assertEquals("t7", Constant.getToken(app));

        try {
            // Without "content" the call throws before writing, so the next read still yields
            // "Asha".
            Constant.setUserDetail(new JSONObject("{status:'success'}"), "", app);
            fail("a reply without content is refused");
        } catch (JSONException expected) {
            Constant.getUserDetail(app);
            assertEquals("Asha", Constant.userName);
        }

        // A content holding only an id replaces the whole profile: the name becomes "" and the
        // token falls back to "0".
        Constant.setUserDetail(new JSONObject("{content:{id:'8'}}"), "", app);
        Constant.getUserDetail(app);
        assertEquals("", Constant.userName);
        assertEquals("0", Constant.getToken(app));
    }

    @Test
    public void removeUserDetailClearsLoginAndProfileButNotTokenOrConfig() throws Exception {
        // A fresh application starts signed out.
        assertFalse(Constant.getLoginDetail(app));
        Constant.setLoginDetail(app, true);
        Constant.setUserDetail(new JSONObject("{content:{id:'7',user_token:'t7'}}"), "", app);
        Constant.setAPI(app, "{main_api:'http://h/'}");
        assertTrue(Constant.getLoginDetail(app));

        // Clears the login flag and the profile fields, yet getToken still returns "t7" and the
        // stored main_api survives.
        Constant.removeUserDetail(app);
        Constant.getUserDetail(app);
        assertFalse(Constant.getLoginDetail(app));
        assertEquals("", Constant.userId);
        assertEquals("t7", Constant.getToken(app));
        assertEquals("http://h/", Constant.getAPI(app, "main_api"));
    }

    @Test
    public void setDataKeepsAdIdsAndTextsWhenAbsentAndDefaultsTheRest() throws Exception {
        // click_status and custom_ads_status of '1' make both flags true.
        Constant.setData(new JSONObject("{admob_banner:'b',unity_video:'u',notification:'n',click_status:'1',"
                + "balance:'5',current_status:'blocked',block_reason:'r',custom_ads_status:'1',income_type:'Point',"
                + "ads_link:'l',internetMessage:'i'}"));
        assertTrue(Constant.isAdsClickable && Constant.customAdsStatus);
        assertEquals("5 blocked r i", Constant.balance + " " + Constant.status + " " + Constant.block_reason + " "
                + Constant.internetErrorMessage);

        // Only '1' turns a flag on: click_status 'true' reads as false, and the absent
        // custom_ads_status is false too.
        Constant.setData(new JSONObject("{click_status:'true'}"));
        // Ad ids, notification, income type and ads link keep the previous call's values when
        // absent.
        assertEquals("b u n Point l", Constant.admobBanner + " " + Constant.unityVideo + " " + Constant.mainMessage
                + " " + Constant.incomeType + " " + Constant.ads_link);
        assertFalse(Constant.isAdsClickable || Constant.customAdsStatus);
        // Balance, status and block reason fall back to "0", "active" and "" when absent.
        assertEquals("0 active ", Constant.balance + " " + Constant.status + " " + Constant.block_reason);
        // The internet message falls back to a built-in text.
        assertEquals("Connection is too slow or May be off. \nTry Again Later", Constant.internetErrorMessage);
    }

    @Test
    public void setMenuReplacesTheMenu() throws Exception {
        Constant.setMenu("{status:'success',menu:[{name:'Task',menu:'task'}]}", app);
        assertEquals("success", Constant.menuItems.status);
        // A reply without "message" gives an empty message rather than null.
        assertEquals("", Constant.menuItems.message);
        assertEquals("Task", Constant.menuItems.menu.get(0).name);
    }

    @Test
    public void getApiJoinsEachActionToMainApi() {
        // Before any config is stored an action resolves to "".
        assertEquals("", Constant.getAPI(app, "signup_api"));
        Constant.setAPI(app, "{main_api:'http://h/',impression_api:'i',click_api:'c',install_api:'n',signup_api:'s'}");
        assertEquals("http://h/i http://h/c http://h/n http://h/s ", Constant.getAPI(app, "impression_api") + " "
                + Constant.getAPI(app, "click_api") + " " + Constant.getAPI(app, "install_api") + " "
                + Constant.getAPI(app, "signup_api") + " " + Constant.getAPI(app, "other"));
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void errorDialogsShowTitleAndMessageAndOkClosesThem() {
        // The dialogs are built on a created activity rather than on the application.
        Context activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The two-argument form shows the message as plain text, tags included.
        Constant.showErrorDialog(activity, "Title", "Plain <b>text</b>");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.txtTitle).getText().toString());
        assertEquals("Plain <b>text</b>", text(dialog, R.id.txtMessage).getText().toString());
        // OK dismisses the dialog.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());

        // With true the message is rendered as HTML, so "Bold <b>text</b>" shows as "Bold text";
        // the dialog stays open until OK is tapped.
        Constant.showErrorDialog(activity, "Html", "Bold <b>text</b>", true);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bold text", text(dialog, R.id.txtMessage).getText().toString());
        assertTrue(dialog.isShowing());

        // false behaves like the two-argument form.
        Constant.showErrorDialog(activity, "Plain", "Plain <b>text</b>", false);
        assertEquals("Plain <b>text</b>", text(ShadowDialog.getLatestDialog(), R.id.txtMessage).getText().toString());
    }

    @Test
    public void fromHtmlStylesTheText() {
        Spanned spanned = Constant.fromHtml("a <b>bold</b> word");
        assertEquals("a bold word", spanned.toString());
        StyleSpan[] spans = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        // The bold span starts at index 2, just after "a ", once the tags are stripped.
        assertEquals(2, spanned.getSpanStart(spans[0]));
    }

    @Test
    public void installedPackagesAndTheInstallerAreRead() {
        // A package counts as installed only after the shadow package manager holds it.
        assertFalse(Constant.appInstalledOrNot(app, Constant.WHATSAPP));
        PackageInfo info = new PackageInfo();
        info.packageName = Constant.WHATSAPP;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(Constant.appInstalledOrNot(app, Constant.WHATSAPP));

        assertFalse(Constant.isDownloadFromStore(app));
        // "com.android.vending" is the Play Store's package name, which isDownloadFromStore treats
        // as the store installer.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(Constant.isDownloadFromStore(app));
    }

    @Test
    public void networkAndWifiStatus() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(Constant.isNetworkAvailable(app));
        // Connected Wi-Fi gives "1"; a disconnected network and missing Wi-Fi info both give "0".
        assertEquals("1", Constant.getWiFiStatus(app));

        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        assertFalse(Constant.isNetworkAvailable(app));
        assertEquals("0", Constant.getWiFiStatus(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("0", Constant.getWiFiStatus(app));
    }

    @Test
    public void milliSecondsToTimerShowsHoursOnlyWhenThereAreAny() {
        // 65,000 ms is 1 min 5 s: seconds are padded to two digits, minutes are not.
        assertEquals("1:05", Constant.milliSecondsToTimer(65_000));
        // 3,725,000 ms is 1 h 2 min 5 s; minutes stay unpadded even after hours.
        assertEquals("1:2:05", Constant.milliSecondsToTimer(3_725_000));
        // 59,999 ms truncates to 59 s instead of rounding up to a minute.
        assertEquals("0:59", Constant.milliSecondsToTimer(59_999));
    }
}
