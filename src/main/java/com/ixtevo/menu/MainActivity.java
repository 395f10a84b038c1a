/*
 * Runs the home menu screen. It shows the user's name, pin and photo from Constant, and sizes each
 * tile icon as a fraction of the screen width. It hooks every tile to one of three paths. Screen
 * tiles go through showInterstitial, which shows a progress dialog, tries an interstitial ad and
 * then calls intentAfterInterstitial to start the target activity. Share and link tiles POST
 * user_id to a server endpoint and act on the returned "message". Lifecycle callbacks and the
 * network callbacks share the canLoadInterstitial and isPause flags, which decide whether a loaded
 * interstitial may still be shown.
 */
package com.ixtevo.menu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.Constant;
import com.ixtevo.R;
import com.ixtevo.Utilities;
import com.ixtevo.notification.NotificationActivity;
import com.ixtevo.redeem.RedeemActivity;
import com.ixtevo.redeem.RedeemHistoryActivity;
import com.ixtevo.support.SupportActivity;
import com.ixtevo.task.Task;
import com.ixtevo.wallet.WalletActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Dialog from the most recent showInterstitial call. intentAfterInterstitial, onPause, onStop
     * and onDestroy dismiss it when it is showing.
     */
    private Dialog progressDialog;
    /**
     * doubleBackToExitPressedOnce arms the second back press for 2 seconds. canLoadInterstitial
     * gates showing a loaded interstitial: onStart and onActivityResult set it true, while onStop,
     * onDestroy and an unflagged onPause set it false. isPause makes the next onPause skip
     * clearing canLoadInterstitial.
     */
    private boolean doubleBackToExitPressedOnce = false, canLoadInterstitial = true, isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView and the ad setup, because they all look
        // views up with findViewById.
        setContentView(R.layout.activity_main);
        initView();
        initAds1();
        initAds2();
    }

    private void initView(){
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        // Constant.userName must be non-null here, or toUpperCase throws and onCreate fails.
        txtWelcome.setText(String.format("Welcome back, %s", Constant.userName.toUpperCase()));
        TextView txtPin = findViewById(R.id.txtPin);
        txtPin.setText(String.format("Your Pin is %s", Constant.myPin));

        ImageView ivUser = findViewById(R.id.ivUser);
        // The photo is a square one third of the screen width. For example, 1080 px gives 360 x
        // 360. The params are changed before the first layout pass, so the new size takes effect
        // without a relayout.
        ivUser.getLayoutParams().width = Constant.screenWidth / 3;
        ivUser.getLayoutParams().height = Constant.screenWidth / 3;
        // Any exception from Picasso is swallowed. The launcher icon shows while loading and stays
        // if the load fails.
        try {
            Picasso.get()
                    .load(Constant.photo)
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(ivUser);
        }catch (Exception ignore){

        }

        /* Task */
        LinearLayout llTask = findViewById(R.id.llTask);
        // Routed through showInterstitial, so an ad may appear before Task opens. Task opens in
        // every case, once the ad closes, fails or is skipped.
        llTask.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, Task.class)));
        ImageView ivTask = findViewById(R.id.ivTask);
        // Each tile icon is a square one quarter of the screen width. For example, 1080 px gives
        // 270 x 270. The same sizing repeats for every tile below.
        ivTask.getLayoutParams().width = Constant.screenWidth / 4;
        ivTask.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtTask = findViewById(R.id.txtTask);
        txtTask.setText("Today's Task");

        /* Redeem */
        LinearLayout llRedeem = findViewById(R.id.llRedeem);
        llRedeem.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, RedeemActivity.class)));
        ImageView ivRedeem = findViewById(R.id.ivRedeem);
        ivRedeem.getLayoutParams().width = Constant.screenWidth / 4;
        ivRedeem.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtRedeem = findViewById(R.id.txtRedeem);
        txtRedeem.setText("Gift Card");

        /* Redeem History */
        LinearLayout llHistory = findViewById(R.id.llHistory);
        llHistory.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, RedeemHistoryActivity.class)));
        ImageView ivHistory = findViewById(R.id.ivHistory);
        ivHistory.getLayoutParams().width = Constant.screenWidth / 4;
        ivHistory.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtHistory = findViewById(R.id.txtHistory);
        txtHistory.setText("Gift Card History");

        /* Wallet */
        LinearLayout llWallet = findViewById(R.id.llWallet);
        llWallet.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, WalletActivity.class)));
        ImageView ivWallet = findViewById(R.id.ivWallet);
        ivWallet.getLayoutParams().width = Constant.screenWidth / 4;
        ivWallet.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtWallet = findViewById(R.id.txtWallet);
        txtWallet.setText("My Wallet");

        /* Notification */
        LinearLayout llNotification = findViewById(R.id.llNotification);
        llNotification.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, NotificationActivity.class)));
        ImageView ivNotification = findViewById(R.id.ivNotification);
        ivNotification.getLayoutParams().width = Constant.screenWidth / 4;
        ivNotification.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtNotification = findViewById(R.id.txtNotification);
        txtNotification.setText("Notification");

        /* Whatsapp */
        LinearLayout llWhatsApp = findViewById(R.id.llWhatsApp);
        // WhatsApp and Share both fetch from the same endpoint. The boolean only picks whether the
        // text goes to WhatsApp or to a general share chooser.
        llWhatsApp.setOnClickListener(view -> getShareMessage(Utilities.API_SHARE_MESSAGE, true));
        ImageView ivWhatsApp = findViewById(R.id.ivWhatsApp);
        ivWhatsApp.getLayoutParams().width = Constant.screenWidth / 4;
        ivWhatsApp.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtWhatsApp = findViewById(R.id.txtWhatsApp);
        txtWhatsApp.setText("Share on WhatsApp");

        /* Share */
        LinearLayout llShare = findViewById(R.id.llShare);
        llShare.setOnClickListener(view -> getShareMessage(Utilities.API_SHARE_MESSAGE, false));
        ImageView ivShare = findViewById(R.id.ivShare);
        ivShare.getLayoutParams().width = Constant.screenWidth / 4;
        ivShare.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtShare = findViewById(R.id.txtShare);
        txtShare.setText("Share");

        /* Rate App */
        LinearLayout llRate = findViewById(R.id.llRate);
        llRate.setOnClickListener(view -> {
            try {
                // Builds the Play Store page URL from this app's package name. If no activity can
                // handle it, the exception is printed and nothing else happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ImageView ivRate = findViewById(R.id.ivRate);
        ivRate.getLayoutParams().width = Constant.screenWidth / 4;
        ivRate.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtRate = findViewById(R.id.txtRate);
        txtRate.setText("Rate App");

        /* YouTube Subscribe */
        LinearLayout llYouTube = findViewById(R.id.llYouTube);
        // Fetches a URL from the server and opens it. The tile does not open a fixed link.
        llYouTube.setOnClickListener(view -> getShareYouTube(Utilities.API_SHARE_YOUTUBE));
        ImageView ivYouTube = findViewById(R.id.ivYouTube);
        ivYouTube.getLayoutParams().width = Constant.screenWidth / 4;
        ivYouTube.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtYouTube = findViewById(R.id.txtYouTube);
        txtYouTube.setText("YouTube Subscribe");

        /* Facebook Like */
        LinearLayout llFacebook = findViewById(R.id.llFacebook);
        // Same fetch-then-open flow as the YouTube tile, against its own endpoint.
        llFacebook.setOnClickListener(view -> getShareFacebook(Utilities.API_SHARE_FACEBOOK));
        ImageView ivFacebook = findViewById(R.id.ivFacebook);
        ivFacebook.getLayoutParams().width = Constant.screenWidth / 4;
        ivFacebook.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtFacebook = findViewById(R.id.txtFacebook);
        txtFacebook.setText("Facebook Page Like");

        /* Privacy Policy */
        LinearLayout llPrivacy = findViewById(R.id.llPrivacy);
        // The policy URL also comes from the server response, not from a fixed link.
        llPrivacy.setOnClickListener(view -> getPrivacyPolicy(Utilities.API_PRIVACY));
        ImageView ivPrivacy = findViewById(R.id.ivPrivacy);
        ivPrivacy.getLayoutParams().width = Constant.screenWidth / 4;
        ivPrivacy.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtPrivacy = findViewById(R.id.txtPrivacy);
        txtPrivacy.setText("Privacy Policy");

        /* Support Center */
        LinearLayout llSupport = findViewById(R.id.llSupport);
        // Goes through the interstitial path like the other screen tiles, so it returns through
        // onActivityResult with request code 100.
        llSupport.setOnClickListener(view -> showInterstitial(new Intent(MainActivity.this, SupportActivity.class)));
        ImageView ivSupport = findViewById(R.id.ivSupport);
        ivSupport.getLayoutParams().width = Constant.screenWidth / 4;
        ivSupport.getLayoutParams().height = Constant.screenWidth / 4;
        TextView txtSupport = findViewById(R.id.txtSupport);
        txtSupport.setText("Support Center");
    }

    /**
     * Sets the visibility of imageView1 from Constant.isAdsClickable: invisible when true, visible
     * when false. Then, if a banner unit id is configured, it builds a banner into the adView1
     * container.
     */
    private void initAds1(){
        ImageView imageViewAds = findViewById(R.id.imageView1);
        if (Constant.isAdsClickable){
            imageViewAds.setVisibility(View.INVISIBLE);
        } else {
            imageViewAds.setVisibility(View.VISIBLE);
        }
        // Even an empty listener makes the image clickable, so taps on it are consumed and do
        // nothing.
        imageViewAds.setOnClickListener(view -> {
        });
        // With no banner unit id, only the image visibility is set and no ad view is added.
        if (Constant.admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.admobBanner);
                // Size and unit id were both set just above, so the load normally runs. A null
                // unit id with a set size still passes, because of the OR.
                if (adView.getAdSize() != null || adView.getAdUnitId() != null){
                    adView.loadAd(adRequest);
                }
                LinearLayout adLayout = findViewById(R.id.adView1);
                // The ad view is added to the container whether or not the load was started.
                adLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The flag stays true while the banner's full-screen content is open, and
                        // onAdClosed resets it. Code that reads Constant sees the current state.
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same as initAds1 for imageView2 and the adView2 container, so the screen can hold
     * two independent banners with the same unit id.
     */
    private void initAds2(){
        ImageView imageViewAds = findViewById(R.id.imageView2);
        if (Constant.isAdsClickable){
            imageViewAds.setVisibility(View.INVISIBLE);
        } else {
            imageViewAds.setVisibility(View.VISIBLE);
        }
        imageViewAds.setOnClickListener(view -> {
        });
        if (Constant.admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.admobBanner);
                if (adView.getAdSize() != null || adView.getAdUnitId() != null){
                    adView.loadAd(adRequest);
                }
                LinearLayout adLayout = findViewById(R.id.adView2);
                adLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the two-press check in appExit.
        appExit();
    }

    /**
     * The first press arms the flag and shows a toast, and a second press within 2000 ms finishes
     * the activity. For example, presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s just
     * re-arm, because the flag was reset at 2.0 s.
     */
    protected void appExit(){
        if (doubleBackToExitPressedOnce){
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this, "Press once again to exit!", Toast.LENGTH_SHORT).show();
            // Called on the UI thread, so this Handler posts the reset back to the main looper
            // after 2000 ms.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Shows a progress dialog and POSTs user_id to url. On a "success" response that contains
     * "message", it shares the text either to WhatsApp through a chooser or through a general
     * share chooser.
     */
    private void getShareMessage(String url, boolean isWhatsApp) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Whether the user can cancel the spinner comes from Constant. Cancelling does not stop
        // the request, and the callbacks still run.
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the Lottie animation visible over the
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.myAnimation);
        // The animation is half the screen width. For example, 1080 px gives 540 x 540.
        lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 2;
        lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 2;
        // Volley delivers this response on the main thread, so the dialog and activity calls here
        // are made on the UI thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            // The dialog is dismissed first on both the success and error paths, so the spinner
            // never outlives the request.
            dialog.dismiss();
            try {
                JSONObject mainJson = new JSONObject(response);
                // A status other than "success", or a missing "message", does nothing and shows no
                // dialog. A missing "status" key throws JSONException, which leads to the error
                // dialog below.
                if (mainJson.getString("status").equals("success")) {
                    if (mainJson.has("message")) {
                        String message = mainJson.getString("message");
                        if (isWhatsApp){
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // Restricting the intent to the WhatsApp package means the chooser
                            // lists only WhatsApp targets.
                            intent.setPackage(Constant.WHATSAPP);
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            // Checks that the package is installed before launching, so the user
                            // gets a toast instead of an empty chooser.
                            if (Constant.appInstalledOrNot(MainActivity.this, Constant.WHATSAPP)) {
                                // Request code 111 returns through onActivityResult, which
                                // re-enables interstitials for any request code.
                                startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.app_name)), 111);
                            } else {
                                Toast.makeText(MainActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(Intent.createChooser(intent, "Share via"));
                        }
                        // Set after either branch, including the not-installed toast. The next
                        // onPause, whenever it comes, then leaves canLoadInterstitial unchanged.
                        isPause = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached on malformed JSON, a missing "status" key, or any exception thrown while
                // building or starting the share.
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            // Runs after Volley's timeout and single retry are used up, or on an HTTP error.
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent as the POST body, encoded with the content type below.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the key-value encoding that Volley applies to getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, one retry and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        // Every tap posts to the app's one queue.
        RequestQueue queue = Constant.getRequestQueue(MainActivity.this);
        // Nothing stops repeated taps from enqueuing several requests, each with its own dialog.
        queue.add(stringRequest);
    }

    /**
     * Uses the same request flow as getShareMessage, but treats "message" as a URL and opens it
     * with ACTION_VIEW.
     */
    private void getShareYouTube(String url) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.myAnimation);
        lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 2;
        lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject mainJson = new JSONObject(response);
                if (mainJson.getString("status").equals("success")) {
                    if (mainJson.has("message")) {
                        String message = mainJson.getString("message");
                        try {
                            // If no app can handle the parsed URL, the exception is printed and no
                            // error dialog is shown.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                            // Set only after startActivity returns without throwing, so a failed
                            // launch leaves isPause unchanged.
                            isPause = true;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // One retry with the default timeout, as in getShareMessage.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        RequestQueue queue = Constant.getRequestQueue(MainActivity.this);
        queue.add(stringRequest);
    }

    /**
     * Identical to getShareYouTube apart from the endpoint passed in, so a change to one usually
     * belongs in the other.
     */
    private void getShareFacebook(String url) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.myAnimation);
        lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 2;
        lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject mainJson = new JSONObject(response);
                if (mainJson.getString("status").equals("success")) {
                    if (mainJson.has("message")) {
                        String message = mainJson.getString("message");
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                            // Marks this pause as one the app caused, so onPause does not block a
                            // later interstitial.
                            isPause = true;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        RequestQueue queue = Constant.getRequestQueue(MainActivity.this);
        queue.add(stringRequest);
    }

    /**
     * The same fetch-then-open flow as getShareYouTube, used for the privacy policy URL.
     */
    private void getPrivacyPolicy(String url) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.myAnimation);
        lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 2;
        lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject mainJson = new JSONObject(response);
                if (mainJson.getString("status").equals("success")) {
                    if (mainJson.has("message")) {
                        String message = mainJson.getString("message");
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                            // Set only when the browser launch succeeded.
                            isPause = true;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        RequestQueue queue = Constant.getRequestQueue(MainActivity.this);
        queue.add(stringRequest);
    }

    /**
     * Shows a non-cancelable spinner, then requests an interstitial. The target intent starts
     * exactly once per outcome: after the ad closes, on load failure, when the ad is loaded but
     * not allowed, when no unit id is set, or on any exception.
     */
    private void showInterstitial(Intent intent) {
        try {
            progressDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the user cannot dismiss it while the ad loads; one of the ad
            // callbacks must end it.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
            LottieAnimationView lottieAnimationView = progressDialog.findViewById(R.id.myAnimation);
            lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 2;
            lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 2;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded ad is shown only while canLoadInterstitial is true, meaning the
                    // user has not left the screen during loading. Otherwise the app navigates
                    // straight on.
                    if (interstitial.isLoaded() && canLoadInterstitial){
                        interstitial.show();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A load failure still navigates, so a tap never ends on the spinner alone.
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdClosed() {
                    // Navigation after the ad is dismissed. This is the only path that starts the
                    // target when an ad was shown.
                    intentAfterInterstitial(intent);
                }
            });
            interstitial.setAdUnitId(Constant.admobInterstitial);
            // With an empty unit id, no ad request is made and the target starts at once.
            if (!interstitial.getAdUnitId().equals("")){
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e){
            // Any exception in the setup still navigates, so the tap is not lost.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner if it is still up, then starts the target with request code 100, so
     * onActivityResult re-enables interstitials on return.
     */
    private void intentAfterInterstitial(Intent intent){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onStart() {
        // Re-enables interstitials each time the screen becomes visible again.
        canLoadInterstitial = true;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blocks any late onAdLoaded from showing an ad. The spinner is dismissed so its window
        // does not outlive the activity.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause after a share or link launch consumes the isPause flag once and keeps
        // canLoadInterstitial. Any other pause clears it, so an ad that loads while away navigates
        // instead of showing.
        if (isPause){
            isPause = false;
        } else {
            canLoadInterstitial = false;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag whether or not isPause was set, so an ad never shows while the screen is
        // stopped.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from an activity started for a result, whether request 100 or 111, allows
        // interstitials again.
        canLoadInterstitial = true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
