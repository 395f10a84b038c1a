/*
 * Builds the app's home menu screen: a welcome line, the user's pin and photo, two banner ads and
 * a grid of tiles, all sized from the shared screen width and user values in Constant. Tiles for
 * in-app screens go through showInterstitial, which puts up a loading dialog, tries to load and
 * show a full-screen ad, and then starts the target activity from intentAfterInterstitial. The
 * share, social and privacy tiles instead POST the user id to a server endpoint with Volley, read
 * a JSON status and message, and either send the message as a share or open it as a link. The
 * lifecycle callbacks use canLoadInterstitial and isPause to decide whether a loaded ad may still
 * be shown, and dismiss the shared progressDialog whenever the screen goes away.
 */
package com.ixtevo.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.Constant;
import com.ixtevo.R;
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

import static com.ixtevo.Constant.admobBanner;
import static com.ixtevo.Constant.admobInterstitial;
import static com.ixtevo.Constant.exceptionErrorMessage;
import static com.ixtevo.Constant.exceptionErrorTitle;
import static com.ixtevo.Constant.isAdsClickable;
import static com.ixtevo.Constant.isClickedOnFullScreen;
import static com.ixtevo.Constant.isDialogCancelable;
import static com.ixtevo.Constant.myPin;
import static com.ixtevo.Constant.photo;
import static com.ixtevo.Constant.screenWidth;
import static com.ixtevo.Constant.userId;
import static com.ixtevo.Constant.userName;
import static com.ixtevo.Utilities.API_PRIVACY;
import static com.ixtevo.Utilities.API_SHARE_FACEBOOK;
import static com.ixtevo.Utilities.API_SHARE_MESSAGE;
import static com.ixtevo.Utilities.API_SHARE_TELEGRAM;
import static com.ixtevo.Utilities.API_SHARE_YOUTUBE;

/**
 * Hosted as a fragment whose back key release resets MenuActivity's static selectedItem to 0,
 * while the back press itself is left to the host's default handling.
 */
public class MainFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so every dialog, intent and request queue
     * built from initView onward can rely on it.
     */
    private Context mContext;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Starts true. onPause (when not consumed by isPause), onStop and onDestroy set it false, and
     * onResume sets it back, so loaded interstitials are skipped only while this screen is away.
     */
    private boolean canLoadInterstitial = true;
    /**
     * Set true right after a share chooser or external link has been started; the next onPause
     * consumes it, resetting it to false instead of clearing canLoadInterstitial.
     */
    private boolean isPause = false;
    /**
     * Points at the loading dialog from the most recent showInterstitial call. The share and link
     * methods use their own local dialogs instead, so only this one is dismissed by
     * intentAfterInterstitial, onPause, onStop and onDestroy.
     */
    private Dialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept so that lambdas and ad listeners created later have a context without calling back
        // into the fragment.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_main, container, false);
        initView(view);
        // Both banner slots are filled from the same admobBanner unit id, each with its own
        // AdView.
        initAds1(view);
        initAds2(view);
        // The root view has to be focusable and hold focus, or the key listener below would never
        // receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Acting on ACTION_UP handles each back press once instead of on both the down and up
            // events.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MenuActivity.selectedItem = 0;
                }
            }
            // Returning false leaves the event unconsumed, so the host still performs its normal
            // back navigation after the reset.
            return false;
        });
        return view;
    }

    private void initView(View view) {
        TextView txtWelcome = view.findViewById(R.id.txtWelcome);
        // The name is upper-cased before formatting, so a userName of "abc" shows "Welcome back,
        // ABC".
        txtWelcome.setText(String.format("Welcome back, %s", userName.toUpperCase()));

        TextView txtPin = view.findViewById(R.id.txtPin);
        txtPin.setText(String.format("Your Pin is %s", myPin));

        ImageView ivUser = view.findViewById(R.id.ivUser);
        // The avatar is a square one third of the screen width; on a 1080 px wide screen that is
        // 360 px. The tile icons below use a quarter, 270 px for the same width, and integer
        // division drops any remainder.
        ivUser.getLayoutParams().width = screenWidth / 3;
        ivUser.getLayoutParams().height = screenWidth / 3;

        try {
            // The same drawable serves as placeholder while loading and as the error image, so a
            // failed download leaves the default person icon in place.
            Picasso.get().load(photo)
                    .error(R.drawable.ic_person)
                    .placeholder(R.drawable.ic_person)
                    .into(ivUser);
        } catch (Exception err) {
            // image load failures are ignored
        }

        LinearLayout llTask = view.findViewById(R.id.llTask);
        // Each in-app tile hands its target intent to showInterstitial, so the activity is started
        // only after the ad flow has finished one way or another.
        llTask.setOnClickListener(v -> showInterstitial(new Intent(mContext, Task.class)));

        ImageView ivTask = view.findViewById(R.id.ivTask);
        ivTask.getLayoutParams().width = screenWidth / 4;
        ivTask.getLayoutParams().height = screenWidth / 4;

        TextView txtTask = view.findViewById(R.id.txtTask);
        txtTask.setText("Today's Task");

        LinearLayout llRedeem = view.findViewById(R.id.llRedeem);
        llRedeem.setOnClickListener(v -> showInterstitial(new Intent(mContext, RedeemActivity.class)));

        ImageView ivRedeem = view.findViewById(R.id.ivRedeem);
        ivRedeem.getLayoutParams().width = screenWidth / 4;
        ivRedeem.getLayoutParams().height = screenWidth / 4;

        TextView txtRedeem = view.findViewById(R.id.txtRedeem);
        txtRedeem.setText("Gift Card");

        LinearLayout llHistory = view.findViewById(R.id.llHistory);
        llHistory.setOnClickListener(v -> showInterstitial(new Intent(mContext, RedeemHistoryActivity.class)));

        ImageView ivHistory = view.findViewById(R.id.ivHistory);
        ivHistory.getLayoutParams().width = screenWidth / 4;
        ivHistory.getLayoutParams().height = screenWidth / 4;

        TextView txtHistory = view.findViewById(R.id.txtHistory);
        txtHistory.setText("Gift Card History");

        LinearLayout llWallet = view.findViewById(R.id.llWallet);
        llWallet.setOnClickListener(v -> showInterstitial(new Intent(mContext, WalletActivity.class)));

        ImageView ivWallet = view.findViewById(R.id.ivWallet);
        ivWallet.getLayoutParams().width = screenWidth / 4;
        ivWallet.getLayoutParams().height = screenWidth / 4;

        TextView txtWallet = view.findViewById(R.id.txtWallet);
        txtWallet.setText("My Wallet");

        LinearLayout llNotification = view.findViewById(R.id.llNotification);
        llNotification.setOnClickListener(v -> showInterstitial(new Intent(mContext, NotificationActivity.class)));

        ImageView ivNotification = view.findViewById(R.id.ivNotification);
        ivNotification.getLayoutParams().width = screenWidth / 4;
        ivNotification.getLayoutParams().height = screenWidth / 4;

        TextView txtNotification = view.findViewById(R.id.txtNotification);
        txtNotification.setText("Notification");

        LinearLayout llWhatsApp = view.findViewById(R.id.llWhatsApp);
        // The WhatsApp tile and the generic Share tile hit the same endpoint; the boolean decides
        // whether the returned text goes to WhatsApp only or to the system chooser.
        llWhatsApp.setOnClickListener(v -> getShareMessage(API_SHARE_MESSAGE, true));

        ImageView ivWhatsApp = view.findViewById(R.id.ivWhatsApp);
        ivWhatsApp.getLayoutParams().width = screenWidth / 4;
        ivWhatsApp.getLayoutParams().height = screenWidth / 4;

        TextView txtWhatsApp = view.findViewById(R.id.txtWhatsApp);
        txtWhatsApp.setText("Share on WhatsApp");

        LinearLayout llShare = view.findViewById(R.id.llShare);
        llShare.setOnClickListener(v -> getShareMessage(API_SHARE_MESSAGE, false));

        ImageView ivShare = view.findViewById(R.id.ivShare);
        ivShare.getLayoutParams().width = screenWidth / 4;
        ivShare.getLayoutParams().height = screenWidth / 4;

        TextView txtShare = view.findViewById(R.id.txtShare);
        txtShare.setText("Share");

        LinearLayout llRate = view.findViewById(R.id.llRate);
        llRate.setOnClickListener(v -> {
            try {
                // The store link is built from this app's own package name. The catch covers the
                // case where no installed app can handle the view intent, so the tap simply does
                // nothing visible.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ImageView ivRate = view.findViewById(R.id.ivRate);
        ivRate.getLayoutParams().width = screenWidth / 4;
        ivRate.getLayoutParams().height = screenWidth / 4;

        TextView txtRate = view.findViewById(R.id.txtRate);
        txtRate.setText("Rate App");

        LinearLayout llYouTube = view.findViewById(R.id.llYouTube);
        // The YouTube, Telegram, Facebook and privacy tiles each post to their own endpoint and
        // open whatever URL the server returns as its message.
        llYouTube.setOnClickListener(v -> getShareYouTube(API_SHARE_YOUTUBE));

        ImageView ivYouTube = view.findViewById(R.id.ivYouTube);
        ivYouTube.getLayoutParams().width = screenWidth / 4;
        ivYouTube.getLayoutParams().height = screenWidth / 4;

        TextView txtYouTube = view.findViewById(R.id.txtYouTube);
        txtYouTube.setText("YouTube Subscribe");

        LinearLayout llTelegram = view.findViewById(R.id.llTelegram);
        llTelegram.setOnClickListener(v -> getShareTelegram(API_SHARE_TELEGRAM));

        ImageView ivTelegram = view.findViewById(R.id.ivTelegram);
        ivTelegram.getLayoutParams().width = screenWidth / 4;
        ivTelegram.getLayoutParams().height = screenWidth / 4;

        TextView txtTelegram = view.findViewById(R.id.txtTelegram);
        txtTelegram.setText("Join Telegram");

        LinearLayout llFacebook = view.findViewById(R.id.llFacebook);
        llFacebook.setOnClickListener(v -> getShareFacebook(API_SHARE_FACEBOOK));

        ImageView ivFacebook = view.findViewById(R.id.ivFacebook);
        ivFacebook.getLayoutParams().width = screenWidth / 4;
        ivFacebook.getLayoutParams().height = screenWidth / 4;

        TextView txtFacebook = view.findViewById(R.id.txtFacebook);
        txtFacebook.setText("Facebook Page Like");

        LinearLayout llPrivacy = view.findViewById(R.id.llPrivacy);
        llPrivacy.setOnClickListener(v -> getPrivacyPolicy(API_PRIVACY));

        ImageView ivPrivacy = view.findViewById(R.id.ivPrivacy);
        ivPrivacy.getLayoutParams().width = screenWidth / 4;
        ivPrivacy.getLayoutParams().height = screenWidth / 4;

        TextView txtPrivacy = view.findViewById(R.id.txtPrivacy);
        txtPrivacy.setText("Privacy Policy");

        LinearLayout llSupport = view.findViewById(R.id.llSupport);
        // Support follows the same interstitial path as the other in-app screens.
        llSupport.setOnClickListener(v -> showInterstitial(new Intent(mContext, SupportActivity.class)));

        ImageView ivSupport = view.findViewById(R.id.ivSupport);
        ivSupport.getLayoutParams().width = screenWidth / 4;
        ivSupport.getLayoutParams().height = screenWidth / 4;

        TextView txtSupport = view.findViewById(R.id.txtSupport);
        txtSupport.setText("Support Center");
    }

    /**
     * Fills the first banner slot and sets up the overlay image that sits over it.
     */
    private void initAds1(View view) {
        ImageView imageView1 = view.findViewById(R.id.imageView1);
        // An INVISIBLE view takes no touches, so when ads are clickable the taps pass through to
        // the banner; when they are not, the visible overlay receives them instead.
        if (isAdsClickable) {
            imageView1.setVisibility(View.INVISIBLE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
        }
        // swallows taps so the banner below is not clickable
        imageView1.setOnClickListener(v -> {});

        // With no banner unit id nothing is created and the adView1 container stays empty.
        if (admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(mContext);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(admobBanner);
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout adContainer = view.findViewById(R.id.adView1);
                // The ad view is added to the container after loadAd has been called; the request
                // runs either way and the banner appears once it loads.
                adContainer.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // isClickedOnFullScreen is a static flag in Constant, so it stays true
                        // from the moment a banner opens its full-screen content until that
                        // content is closed, for any code that reads it.
                        isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same as initAds1 for the second slot, using imageView2 and the adView2 container.
     */
    private void initAds2(View view) {
        ImageView imageView2 = view.findViewById(R.id.imageView2);
        if (isAdsClickable) {
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
        }
        // swallows taps so the banner below is not clickable
        imageView2.setOnClickListener(v -> {});

        if (admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(mContext);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(admobBanner);
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout adContainer = view.findViewById(R.id.adView2);
                adContainer.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a loading dialog, posts user_id to url, and on a success reply shares the returned
     * message, either through WhatsApp alone or through the system share chooser.
     */
    private void getShareMessage(String url, boolean isWhatsAppEnabled) {
        // The translucent theme with a transparent window background leaves only the Lottie
        // animation visible over the screen.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // If the user is allowed to cancel the dialog, the request is not cancelled with it; the
        // reply is still handled when it arrives.
        dialog.setCancelable(isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        // The animation is half the screen width on each side, for example 540 by 540 px on a 1080
        // px wide screen.
        animationView.getLayoutParams().width = screenWidth / 2;
        animationView.getLayoutParams().height = screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            // The dialog is dismissed before anything else, so it never sits over the chooser, the
            // toast or an error dialog.
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply that is not JSON, or has no status field, throws here and ends in the
                // catch below, which shows the generic error dialog.
                String status = jsonObject.getString("status");
                // Any other status, or a success without a message, does nothing further; the
                // dialog is already gone and the user gets no feedback.
                if (status.equals("success") && jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    if (isWhatsAppEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Restricting the intent to the Constant.WHATSAPP package means the
                        // chooser offers only that app.
                        sendIntent.setPackage(Constant.WHATSAPP);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // The install check comes first because an intent limited to a missing
                        // package has no app to handle it; in that case a toast is shown instead.
                        if (Constant.appInstalledOrNot(mContext, Constant.WHATSAPP)) {
                            startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)), 111);
                        } else {
                            Toast.makeText(mContext, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(intent, "Share via"));
                    }
                    // This is reached after either branch, including when only the "not installed"
                    // toast was shown, so the next onPause, whatever causes it, keeps
                    // canLoadInterstitial unchanged.
                    isPause = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
            }
        }, error -> {
            // Reached on a network error, a timeout after the one retry, or an HTTP error status;
            // the user sees the same generic error dialog as for a bad reply.
            dialog.dismiss();
            Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the request carries the
                // single form field user_id taken from the shared Constant value at that moment.
                Map<String, String> param = new HashMap<>();
                param.put("user_id", userId);
                return param;
            }

            @Override
            public String getBodyContentType() {
                // The content type matches the form encoding that Volley uses for the getParams
                // map.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, at most one retry, backoff multiplier 1, so a retry gets twice
        // the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        // Each call posts to the app's one queue.
        RequestQueue rQueue = Constant.getRequestQueue(mContext);
        rQueue.add(stringRequest);
    }

    /**
     * Builds the same request as getShareMessage, but on success opens the returned message as a
     * URI with ACTION_VIEW.
     */
    private void getShareYouTube(String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = screenWidth / 2;
        animationView.getLayoutParams().height = screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("success") && jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    try {
                        // The inner try keeps a failure to open the link apart from a bad reply:
                        // if no app handles the URI, the stack trace is printed, no error dialog
                        // appears, and isPause stays unchanged because the exception comes before
                        // it is set.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                        isPause = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", userId);
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The same retry policy as the share request, one retry with the default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        RequestQueue rQueue = Constant.getRequestQueue(mContext);
        rQueue.add(stringRequest);
    }

    /**
     * Handles the Telegram tile in exactly the same way as getShareYouTube, only with the endpoint
     * passed in.
     */
    private void getShareTelegram(String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = screenWidth / 2;
        animationView.getLayoutParams().height = screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("success") && jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    try {
                        // The message is taken as-is as the URI to view; a value that is not a
                        // link an installed app can open is dropped at the inner catch.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                        isPause = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", userId);
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        RequestQueue rQueue = Constant.getRequestQueue(mContext);
        rQueue.add(stringRequest);
    }

    /**
     * Handles the Facebook tile with the same request, reply checks and link opening as
     * getShareYouTube.
     */
    private void getShareFacebook(String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = screenWidth / 2;
        animationView.getLayoutParams().height = screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("success") && jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    try {
                        // isPause is set only once startActivity has returned without throwing, so
                        // a failed launch leaves the lifecycle flags as they were.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                        isPause = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", userId);
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        RequestQueue rQueue = Constant.getRequestQueue(mContext);
        rQueue.add(stringRequest);
    }

    /**
     * Fetches the privacy policy link from the server and opens it in the same way as the social
     * tiles.
     */
    private void getPrivacyPolicy(String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = screenWidth / 2;
        animationView.getLayoutParams().height = screenWidth / 2;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("success") && jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    try {
                        // A success reply whose message cannot be parsed into a viewable URI ends
                        // at the inner catch with no message to the user.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                        isPause = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
            }
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(mContext, exceptionErrorTitle, exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", userId);
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The same retry policy as the other server calls.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        RequestQueue rQueue = Constant.getRequestQueue(mContext);
        rQueue.add(stringRequest);
    }

    /**
     * Puts up the shared loading dialog, loads a new interstitial, and in every outcome (shown and
     * closed, loaded while the screen is away, failed, empty unit id, or exception) ends in
     * intentAfterInterstitial with the same intent.
     */
    private void showInterstitial(final Intent intent) {
        try {
            // Each call creates a new dialog and stores it in the field, so the dismissals
            // elsewhere reach only the latest one.
            progressDialog = new Dialog(mContext, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Unlike the share dialogs this one cannot be cancelled, so it stays up until
            // navigation or a lifecycle callback removes it.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            LottieAnimationView animationView = progressDialog.findViewById(R.id.myAnimation);
            animationView.getLayoutParams().width = screenWidth / 2;
            animationView.getLayoutParams().height = screenWidth / 2;

            AdRequest adRequest = new AdRequest.Builder().build();
            // A new interstitial is created for every tap; no loaded ad is kept between calls.
            final InterstitialAd interstitial = new InterstitialAd(mContext);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown only if this screen is still active; otherwise the user goes
                    // straight to the target. When it is shown, navigation waits for onAdClosed,
                    // and the loading dialog stays up underneath until then.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load still navigates, so a tile always reaches its screen even with
                    // no ad to show.
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }
            });
            // The unit id is set after the listener and before loading.
            interstitial.setAdUnitId(admobInterstitial);

            // An empty interstitial id skips loading and navigates at once.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception during setup, including one from the ad library, still navigates first
            // and only then prints the trace.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Common exit for every interstitial path: it removes the loading dialog if it is still
     * showing, then starts the target.
     */
    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Every target screen opened from the menu is started for a result with request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here means an ad that finishes loading after destruction goes to the
        // navigation branch instead of being shown.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables ad display each time the screen comes back to the foreground, undoing the
        // clear from onPause or onStop.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: after the YouTube tile opens a link, isPause is true; the resulting pause just
        // resets it to false and leaves canLoadInterstitial true. A pause without a preceding
        // launch clears canLoadInterstitial, so a pending ad load navigates without showing.
        if (isPause) {
            isPause = false;
        } else {
            canLoadInterstitial = false;
        }

        // The loading dialog is removed when the screen pauses; a pending interstitial load keeps
        // running and still navigates when it finishes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared unconditionally, so after any stop, even one that follows a share launch,
        // interstitial loads navigate without showing until the screen resumes.
        canLoadInterstitial = false;
        // Same dismissal as in onPause, covering a dialog left over from an earlier call.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
