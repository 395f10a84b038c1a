/*
 * Keeps app-wide state in static fields: screen size, the logged-in user's profile, ad unit ids,
 * server-driven settings and messages, and one shared Volley queue. Its persistent parts live in
 * separate preference files. "userPref" holds the profile: setUserDetail writes it, getUserDetail
 * copies it into the statics and removeUserDetail clears it. "userLoginPref" holds the logged-in
 * flag, "token" holds the user token, and "api" holds the raw server config, from which getAPI
 * joins the base and endpoint paths into request URLs. The statics keep their defaults until
 * getUserDetail or setData runs. Static helpers for connectivity, installer and package checks,
 * error dialogs, HTML parsing and timer text come after that.
 */
package com.ixtevo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixtevo.menu.MenuItems;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Constant {

    /**
     * Defaults, used until an init path overwrites them with the real display metrics.
     */
    public static int screenHeight = 1280;
    public static int screenWidth = 800;
    /**
     * Zero until a caller sets it to screenHeight divided by 12 or 14.
     */
    public static int textBoxSize;

    /**
     * These profile fields are filled by getUserDetail and hold "" for any key that is not stored.
     */
    public static String userId = "";
    public static String userName = "";
    public static String mobileNo = "";
    public static String imeiNo = "";
    public static String referralCode = "";
    public static String email = "";
    public static String myPin = "";
    public static String photo = "";
    /**
     * setData resets this to "0" when its JSON has no balance, while the install response in
     * AppReceiver keeps the current value.
     */
    public static String balance = "0";
    public static String mainMessage = "Welcome";

    public static String fbBanner = "";
    public static String fbVideo = "";
    public static String fbInterstitial = "";

    public static String admobBanner = "";
    public static String admobInterstitial = "";
    public static String admobVideo = "";

    public static String unityVideo = "";
    public static boolean isDialogCancelable = false;

    public static String incomeType = "Coin";
    public static String internetErrorTitle = "Internet";
    public static String internetErrorMessage = "Please Check the Internet Connection.";
    public static String exceptionErrorTitle = "Attention!";
    public static String exceptionErrorMessage = "Something Went Wrong. Please Try Again Later.";

    public static boolean isAdsClickable = false;
    public static boolean isClickedOnFullScreen = false;

    /**
     * These are preference keys. Renaming one leaves values already saved under the old name
     * unread.
     */
    public static String userIdKey = "userIdKey";
    public static String userNameKey = "userNameKey";
    public static String imeiNoKey = "imeiNoKey";
    public static String mobileNoKey = "mobileNoKey";
    public static String emailNoKey = "emailNoKey";
    public static String mypinNoKey = "mypinNoKey";
    public static String photoKey = "photoKey";
    public static String referralCodeKey = "referralCodeKey";
    public static String UserPref = "userPref";
    public static String UserLoginPref = "userLoginPref";
    public static String loggedInPref = "loggedIn";

    public static String WHATSAPP = "com.whatsapp";
    public static String FACEBOOK = "com.facebook.katana";
    public static String TWITTER = "com.twitter.android";

    /**
     * setMenu replaces this whole object; it is never updated in place.
     */
    public static MenuItems menuItems = new MenuItems();

    public static String status = "active";
    public static String block_reason = "";
    public static boolean customAdsStatus = false;
    public static String ads_image = "";
    public static String version_code = "";
    public static String ads_link = "";

    private static RequestQueue requestQueue;

    private JSONObject responseObj;

    private final String SHA1_SIGN = "94:8E:A0:6D:15:BE:3F:58:EC:2E:8F:C2:53:F0:14:01:69:B3:AF:DE";

    private final String SHA256_SIGN = "1F:E0:72:02:05:04:10:B7:C4:6B:46:DA:05:FF:F3:73:1B:6B:59:6E:6B:3E:1F:3C:16:9B:0A:85:67:DD:D9:E1";


    /**
     * Expects the user object under a "content" key. If that key is missing, getJSONObject throws
     * before apply, so the stored profile stays unchanged. Missing fields are stored as "", the
     * token as "0". Only the preferences change; the static fields change only when getUserDetail
     * runs.
     */
    public static void setUserDetail(JSONObject content, String photo, Context mContext) throws JSONException {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(UserPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With an editor, the clear is applied before the puts whatever their order, so any key
        // not written in this call is removed from the file.
        editor.clear();
        JSONObject info = content.getJSONObject("content");
        String userId = info.has("id") ? info.getString("id") : "";
        String userName = info.has("name") ? info.getString("name") : "";
        String referralCode = info.has("referral_code") ? info.getString("referral_code") : "";
        String mobileNo = info.has("mobile_no") ? info.getString("mobile_no") : "";
        String email = info.has("email") ? info.getString("email") : "";
        String imeiNo = info.has("imei_no") ? info.getString("imei_no") : "";
        String mypinNo = info.has("my_pin") ? info.getString("my_pin") : "";

        String user_token = info.has("user_token") ? info.getString("user_token") : "0";

        // Written to the separate "token" file through its own apply, before the profile is saved.
        saveToken(mContext, user_token);


        editor.putString(userIdKey, userId);
        editor.putString(userNameKey, userName);
        editor.putString(referralCodeKey, referralCode);
        editor.putString(mobileNoKey, mobileNo);
        editor.putString(emailNoKey, email);
        editor.putString(imeiNoKey, imeiNo);
        editor.putString(mypinNoKey, mypinNo);
        // The photo comes from the parameter, not from the JSON.
        editor.putString(photoKey, photo);

        editor.apply();
    }

    /**
     * Applies the server config to the static fields. Some keys keep the current value when
     * absent: ad ids, notification, income_type, ads_image and ads_link. Others fall back to fixed
     * defaults: click status, error messages, balance, status, block reason and custom ads status.
     */
    public static void setData(JSONObject jsonObject) throws JSONException {

        admobBanner = jsonObject.has("admob_banner") ? jsonObject.getString("admob_banner") : admobBanner;
        admobInterstitial = jsonObject.has("admob_interstitial") ? jsonObject.getString("admob_interstitial") : admobInterstitial;
        admobVideo = jsonObject.has("admob_video") ? jsonObject.getString("admob_video") : admobVideo;

        fbBanner = jsonObject.has("fb_banner") ? jsonObject.getString("fb_banner") : fbBanner;
        fbVideo = jsonObject.has("fb_video") ? jsonObject.getString("fb_video") : fbVideo;
        fbInterstitial = jsonObject.has("fb_interstitial") ? jsonObject.getString("fb_interstitial") : fbInterstitial;

        unityVideo = jsonObject.has("unity_video") ? jsonObject.getString("unity_video") : unityVideo;
        mainMessage = jsonObject.has("notification") ? jsonObject.getString("notification") : mainMessage;

        // Only the exact string "1" enables clicks. A missing key, or a value such as "true",
        // gives false.
        String status = jsonObject.has("click_status") ? jsonObject.getString("click_status") : "0";
        isAdsClickable = status.equals("1");

        internetErrorMessage = jsonObject.has("internetMessage") ? jsonObject.getString("internetMessage") : "Connection is too slow or May be off. \nTry Again Later";
        exceptionErrorMessage = jsonObject.has("exceptionMessage") ? jsonObject.getString("exceptionMessage") : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";

        balance = jsonObject.has("balance") ? jsonObject.getString("balance") : "0";

        // Qualified because the local "status" above hides this field.
        Constant.status = jsonObject.has("current_status") ? jsonObject.getString("current_status") : "active";
        block_reason = jsonObject.has("block_reason") ? jsonObject.getString("block_reason") : "";

        String custom_ads_status = jsonObject.has("custom_ads_status") ? jsonObject.getString("custom_ads_status") : "0";
        // Same rule as click_status: only "1" turns it on.
        customAdsStatus = custom_ads_status.equals("1");


        Constant.incomeType = jsonObject.has("income_type") ? jsonObject.getString("income_type") : Constant.incomeType;

        ads_image = jsonObject.has("ads_image") ? jsonObject.getString("ads_image") : Constant.ads_image;
        ads_link = jsonObject.has("ads_link") ? jsonObject.getString("ads_link") : Constant.ads_link;

    }

    /**
     * Replaces menuItems with a new object parsed by Gson; the context parameter is not read.
     */
    public static void setMenu(String data, Context context) throws JSONException {
        menuItems = new Gson().fromJson(data, MenuItems.class);
    }


    /**
     * Overwrites every profile static from the file, so after removeUserDetail these all become
     * "".
     */
    public static void getUserDetail(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(UserPref, Context.MODE_PRIVATE);

        userId = sharedPreferences.getString(userIdKey, "");
        userName = sharedPreferences.getString(userNameKey, "");
        mobileNo = sharedPreferences.getString(mobileNoKey, "");
        referralCode = sharedPreferences.getString(referralCodeKey, "");
        imeiNo = sharedPreferences.getString(imeiNoKey, "");
        email = sharedPreferences.getString(emailNoKey, "");
        myPin = sharedPreferences.getString(mypinNoKey, "");
        photo = sharedPreferences.getString(photoKey, "");

    }

    /**
     * True when the package manager reports an installer package for this app. False when it
     * reports none or when the call throws anything.
     */
    public static boolean isDownloadFromStore(Context context) {

        try {
            String installer = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            return !TextUtils.isEmpty(installer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns a "1"/"0" string because it is sent as a form field. A null Wi-Fi NetworkInfo gives
     * "0".
     */
    public static String getWiFiStatus(Context mContext) {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected() ? "1" : "0";
    }

    /**
     * Clears the login flag and the profile, but not the "token" or "api" files.
     */
    public static void removeUserDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        sharedPreferences = context.getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean getLoginDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(loggedInPref, false);
    }

    /**
     * Clear and put together, so the login file holds only this flag afterwards.
     */
    public static void setLoginDetail(Context context, boolean loggedIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserLoginPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.putBoolean(loggedInPref, loggedIn);

        editor.apply();
    }

    /**
     * Stores the whole response text; getAPI parses it again on each call.
     */
    public static void setAPI(Context context, String response) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("api", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.putString("response", response);

        editor.apply();
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.putString("token_value", token);

        editor.apply();
    }

    /**
     * Returns "" when no token has been saved.
     */
    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token_value", "");
    }

    /**
     * The one request queue that every screen and the receiver post to. It is started once, on the
     * application context, so no screen leaves dispatcher threads behind.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Parses the stored config on each call. For "main_api" it returns the base path itself. For
     * the other four actions it appends that action's value to the base, for example main_api "A/"
     * and install_api "install" give "A/install". An unknown action, a missing key, or no stored
     * config gives "".
     */
    public static String getAPI(Context context, String action) {
        SharedPreferences preferences = context.getSharedPreferences("api", Context.MODE_PRIVATE);
        String path = "";
        try {
            String responseStr = preferences.getString("response", "");
            JSONObject response = new JSONObject(responseStr);
            switch (action) {
                case "main_api":
                    path = response.getString("main_api");
                    break;
                case "impression_api":
                    path = response.getString("main_api") + response.getString("impression_api");
                    break;
                case "click_api":
                    path = response.getString("main_api") + response.getString("click_api");
                    break;
                case "install_api":
                    path = response.getString("main_api") + response.getString("install_api");
                    break;
                case "signup_api":
                    path = response.getString("main_api") + response.getString("signup_api");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Shows the dialog_main layout with the title and a centred message, with an OK button that
     * dismisses it. Any exception while building or showing the dialog is printed, and no dialog
     * appears.
     */
    public static void showErrorDialog(Context mContext, String title, String message) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);

            // The transparent window background leaves only the layout's own drawing visible.
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches are ignored, so only OK closes the dialog.
            dialog.setCancelable(false);
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setText(title);

            AppCompatButton btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(v -> dialog.dismiss());

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the method above, except that when isHtml is true the message is parsed as HTML
     * through fromHtml.
     */
    public static void showErrorDialog(Context mContext, String title, String message, boolean isHtml) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);

            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            if (isHtml)
                txtMessage.setText(Constant.fromHtml(message));
            else
                txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setText(title);

            AppCompatButton btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the Html.fromHtml overload by API level. On N and above, FROM_HTML_MODE_LEGACY parses
     * like the older single-argument form.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * True when getPackageInfo finds the package. NameNotFoundException gives false; any other
     * exception reaches the caller.
     */
    public static boolean appInstalledOrNot(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Formats as [h:]m:ss, with seconds padded to two digits but minutes not padded. For example,
     * 3725000 ms gives hours 1, minutes 2, seconds 5, so "1:2:05"; 65000 ms gives "1:05" and 0
     * gives "0:00".
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        String hoursString = "", minutesString = "";

        // 1000 * 60 * 60 = 3,600,000, which fits in an int and is widened to long for the
        // division.
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) ((milliSeconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            hoursString = hours + ":";
        }
        minutesString = minutes + ":";
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = hoursString + minutesString + secondsString;
        return finalTimerString;
    }

}
