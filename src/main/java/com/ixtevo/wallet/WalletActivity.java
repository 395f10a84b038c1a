/*
 * Shows the signed-in user's wallet: onCreate binds the label and value views, sizes icons from
 * the cached screen dimensions, and, when the network is up, posts the user id to the wallet
 * endpoint. getWallet shows a progress dialog and sends a Volley POST, and its success callback
 * hands the body to parseJSONResponse. That method fills each value view from whichever keys are
 * present and updates the shared Constant.balance. A fail or unknown status shows the server
 * message in a dialog, while session_expired goes through showSessionExpired, which clears the
 * stored login and opens GmailActivity. Pull-to-refresh repeats the same request, and a banner ad
 * is appended when a unit id is configured.
 */
package com.ixtevo.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.Constant;
import com.ixtevo.R;
import com.ixtevo.Utilities;
import com.ixtevo.login.GmailActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {

    /**
     * Value views are assigned once in onCreate and rewritten by parseJSONResponse on each
     * successful response; a key absent from a response leaves that view's earlier text in place.
     */
    private TextView txtTotal, txtImpression, txtInstall, txtWelcomePoints, txtYourPoints, txtRefPoints, txtFriendsPoints, txtAppPoints, txtBankPoints, txtPendingPoints,lblTotal;
    private ImageView ivWallet;

    //----------------------Function to Initialize Ads ---------------//
    private void initAds() {
        // Set Ads on ImageView
        final ImageView imageView = findViewById(R.id.imageView);
        // Hides this image when Constant.isAdsClickable is set and shows it otherwise.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Click Listener on ImageView
        imageView.setOnClickListener(view -> {
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        // Pulls can only arrive after onCreate returns, by which point every value view that
        // parseJSONResponse writes has been bound, even though this listener is set before them.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is switched off at once, here and on each pull, because getWallet shows
            // its own progress dialog instead.
            swipeRefreshLayout.setRefreshing(false);
            if (Constant.isNetworkAvailable(WalletActivity.this)) {
                getWallet(Utilities.API_WALLET);
            } else {
                Constant.showErrorDialog(WalletActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        });

        // Ads and Ad Unit Id's
        if (Constant.admobBanner != null) {
            // Any exception while building or attaching the banner is printed, and the screen
            // carries on without an ad.
            try {
                final AdRequest adRequest = new AdRequest.Builder().build();
                // The AdView is built in code with the fixed banner size and the unit id from
                // Constant, then appended to the adView LinearLayout.
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.admobBanner);
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                final LinearLayout linearLayout = findViewById(R.id.adView);
                linearLayout.addView(adView);
                // The shared flag Constant.isClickedOnFullScreen is true from onAdOpened until
                // onAdClosed.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the balance cached in Constant.balance and the given title into the custom header
     * views, then installs the toolbar as the support action bar with an empty title, so only
     * txtName shows the title. A tap anywhere on the toolbar or on its up arrow finishes the
     * activity. The balance is read once here, and a later response updates only Constant.balance
     * and txtTotal.
     */
    private void initToolbar(String title) {
        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(title);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(v -> finish());
        toolbar.setNavigationOnClickListener(v -> finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The layout is set before initAds and initToolbar because both look up views in it with
        // findViewById.
        super.onCreate(savedInstanceState);
        //Load Layout
        setContentView(R.layout.activity_wallet);
        // Ads
        initAds();
        // Toolbar
        initToolbar("Wallet");

        ivWallet = findViewById(R.id.ivWallet);
        // Square icon a fifth of the screen width, so a screen 1080 px wide gives 216 by 216; the
        // sizes take effect when the view is first laid out.
        ivWallet.getLayoutParams().width = Constant.screenWidth / 5;
        ivWallet.getLayoutParams().height = Constant.screenWidth / 5;

        // Current Amount
        lblTotal = findViewById(R.id.lblTotal);
        lblTotal.setText("Current Amount");
        txtTotal = findViewById(R.id.txtTotal);
        // The integer division happens before the call and setTextSize reads the value as scaled
        // pixels, so a width of 1080 gives 54 sp and a width of 1079 gives 53.
        txtTotal.setTextSize(Constant.screenWidth / 20);
        // Impression
        final TextView lblImpression = findViewById(R.id.lblImpression);
        // Each label joins its fixed word with Constant.incomeType, so the unit wording comes from
        // that shared value.
        lblImpression.setText("Impression"+" "+Constant.incomeType);
        txtImpression = findViewById(R.id.txtImpression);
        // Install
        final TextView lblInstall = findViewById(R.id.lblInstall);
        lblInstall.setText("Install"+" "+Constant.incomeType);
        txtInstall = findViewById(R.id.txtInstall);
        // Referral Point
        txtRefPoints = findViewById(R.id.txtRefPoints);
        // Pending Point
        txtPendingPoints = findViewById(R.id.txtPendingPoints);
        // Bank Point
        txtBankPoints = findViewById(R.id.txtBankPoints);
        // App Point
        txtAppPoints = findViewById(R.id.txtAppPoints);
        // Welcome Point
        txtWelcomePoints = findViewById(R.id.txtWelcomePoints);
        // Your Point
        txtYourPoints = findViewById(R.id.txtYourPoints);
        // Friends Point
        txtFriendsPoints = findViewById(R.id.txtFriendsPoints);

        // Welcome Name
        final TextView lblWelcomePoints = findViewById(R.id.lblWelcomePoints);
        // Pairing with the keys used by parseJSONResponse: Welcome shows welcome_coin, Pending
        // shows pending_withdrawal, Self shows my_credit, Team shows friend_credit, Recharge shows
        // total_withdrawal, Extra Self Earn shows install_credit and Level Income shows
        // referral_credit.
        lblWelcomePoints.setText(String.format("Welcome %s", Constant.incomeType));
        // Pending Name
        final TextView lblPendingPoints = findViewById(R.id.lblPendingPoints);
        lblPendingPoints.setText(String.format("Pending %s", Constant.incomeType));
        // Your Name
        final TextView lblYourPoints = findViewById(R.id.lblYourPoints);
        lblYourPoints.setText(String.format("Self %s", Constant.incomeType));
        // Friend Name
        final TextView lblFriendsPoints = findViewById(R.id.lblFriendsPoints);
        lblFriendsPoints.setText(String.format("Team %s", Constant.incomeType));
        // Bank Name
        final TextView lblBankPoints = findViewById(R.id.lblBankPoints);
        lblBankPoints.setText(String.format("Recharge %s", Constant.incomeType));
        // App Name
        final TextView lblAppPoints = findViewById(R.id.lblAppPoints);
        lblAppPoints.setText(String.format("Extra Self Earn %s", Constant.incomeType));
        // Referral Name
        final TextView lblRefPoints = findViewById(R.id.lblRefPoints);
        lblRefPoints.setText(String.format("Level Income %s", Constant.incomeType));

        // The nine icons share one size, a quarter of the width by a twelfth of the height, so a
        // 1080 by 2340 screen gives 270 by 195.
        final ImageView iv1 = findViewById(R.id.iv1);
        iv1.getLayoutParams().width = Constant.screenWidth / 4;
        iv1.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv2 = findViewById(R.id.iv2);
        iv2.getLayoutParams().width = Constant.screenWidth / 4;
        iv2.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv3 = findViewById(R.id.iv3);
        iv3.getLayoutParams().width = Constant.screenWidth / 4;
        iv3.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv4 = findViewById(R.id.iv4);
        iv4.getLayoutParams().width = Constant.screenWidth / 4;
        iv4.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv5 = findViewById(R.id.iv5);
        iv5.getLayoutParams().width = Constant.screenWidth / 4;
        iv5.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv6 = findViewById(R.id.iv6);
        iv6.getLayoutParams().width = Constant.screenWidth / 4;
        iv6.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv7 = findViewById(R.id.iv7);
        iv7.getLayoutParams().width = Constant.screenWidth / 4;
        iv7.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv8 = findViewById(R.id.iv8);
        iv8.getLayoutParams().width = Constant.screenWidth / 4;
        iv8.getLayoutParams().height = Constant.screenHeight / 12;

        final ImageView iv9 = findViewById(R.id.iv9);
        iv9.getLayoutParams().width = Constant.screenWidth / 4;
        iv9.getLayoutParams().height = Constant.screenHeight / 12;

        // The first load runs last, after every value view is bound, because the response handler
        // writes to all of them; offline, only the error dialog appears and the views keep their
        // layout text.
        if (Constant.isNetworkAvailable(WalletActivity.this)) {
            getWallet(Utilities.API_WALLET);
        } else {
            Constant.showErrorDialog(WalletActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    //-----------------------------Function to Parse Wallet Response -----------------------//
    private void parseJSONResponse(String json) {
        // Any JSONException, including a body that is not a JSON object or one without a status
        // key, lands in the catch and shows the generic exception dialog.
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final String status = jsonObject.getString("status");
            // Status is matched exactly and case-sensitively, and each value key is optional.
            if (status.equals("success")) {
                // Balance
                if (jsonObject.has("total_credit")) {
                    // The total is also stored in the shared Constant.balance: total_credit 12.50
                    // makes balance the string 12.50 and txtTotal the rupee_symbol text, a space
                    // and 12.50. getString also returns numeric JSON values as text.
                    Constant.balance = jsonObject.getString("total_credit");
                    txtTotal.setText(getString(R.string.rupee_symbol) + " " + Constant.balance);
                }

                if (jsonObject.has("impression")) {
                    txtImpression.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("impression"));
                }

                if (jsonObject.has("install")) {
                    txtInstall.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("install"));
                }

                if (jsonObject.has("welcome_coin")) {
                    txtWelcomePoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("welcome_coin"));
                }

                if (jsonObject.has("my_credit")) {
                    txtYourPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("my_credit"));
                }

                if (jsonObject.has("referral_credit")) {
                    txtRefPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("referral_credit"));
                }

                if (jsonObject.has("friend_credit")) {
                    txtFriendsPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("friend_credit"));
                }

                if (jsonObject.has("install_credit")) {
                    txtAppPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("install_credit"));
                }

                if (jsonObject.has("total_withdrawal")) {
                    txtBankPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("total_withdrawal"));
                }

                if (jsonObject.has("pending_withdrawal")) {
                    txtPendingPoints.setText(getString(R.string.rupee_symbol) + " " + jsonObject.getString("pending_withdrawal"));
                }

                // A success message, when sent, appears as a short toast after the values are
                // filled.
                if (jsonObject.has("message")) {
                    Toast.makeText(WalletActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } else if (status.equals("fail")) {
                // A fail status without a message shows nothing, so the views keep their previous
                // values.
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(WalletActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            } else if (status.equals("session_expired")) {
                // Unlike the other branches, the message is read without a has check, so a
                // session_expired reply that lacks it throws and ends in the generic exception
                // dialog instead of the login prompt.
                showSessionExpired(jsonObject.getString("message"));
            } else {
                // Any other status is handled the same way as fail.
                if (jsonObject.has("message")) {
                    Constant.showErrorDialog(WalletActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(WalletActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    //----------------------------------- Function For POST Data to Web Services -----------------//
    private void getWallet(String url) {
        // Progress dialog shown while the request runs
        final Dialog dialog = new Dialog(WalletActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Whether back or an outside tap can close the dialog comes from
        // Constant.isDialogCancelable; closing the dialog does not cancel the request.
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the animation layout visible over the
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // Looked up after show and sized to a square half the screen width, so a screen 1080 px
        // wide gives 540 by 540.
        final LottieAnimationView animation = dialog.findViewById(R.id.myAnimation);
        animation.getLayoutParams().width = Constant.screenWidth / 2;
        animation.getLayoutParams().height = Constant.screenWidth / 2;

        // Build the POST request
        // Both callbacks dismiss the progress dialog first, so it closes whatever the outcome.
        final StringRequest sr = new StringRequest(Request.Method.POST, url, response -> {
            // Parse Json Data
            dialog.dismiss();
            // Volley delivers both callbacks on the main thread, so parseJSONResponse can update
            // views directly.
            parseJSONResponse(response);
        }, volleyError -> {
            dialog.dismiss();
            // Network failures, timeouts and error HTTP codes all end here with the same generic
            // dialog, and the response body is not read.
            Constant.showErrorDialog(WalletActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The POST body carries only user_id, form-encoded to match getBodyContentType.
                final Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout with one retry and a multiplier of 1, so a stalled server ends
        // in the error listener and the progress dialog closes.
        sr.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // Add the request to the app's RequestQueue.
        final RequestQueue queue = Constant.getRequestQueue(WalletActivity.this);
        // Every pull-to-refresh still sends a separate request with its own progress dialog.
        queue.add(sr);
    }

    /**
     * The dialog cannot be cancelled, so back and outside taps are ignored and its button is the
     * only way out.
     */
    private void showSessionExpired(final String message) {
        final Dialog dialog = new Dialog(WalletActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        // Dialog Message
        final TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        // The server's message is centred as the body, and the title and button text are set here
        // in code.
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        // Dialog Title
        final TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Session");
        // Button OK
        final AppCompatButton btnOK = dialog.findViewById(R.id.btnOk);
        btnOK.setText("Login Again");
        btnOK.setOnClickListener(v -> {
            dialog.dismiss();
            // Remove User Details
            Constant.removeUserDetail(WalletActivity.this);
            // Login Details
            Constant.setLoginDetail(WalletActivity.this, false);

            // Open Gmail Activity
            Intent intent = new Intent(WalletActivity.this, GmailActivity.class);
            intent.putExtra("isTokenExpire", true);
            startActivity(intent);
            // Finishing after startActivity takes the wallet off the back stack, so pressing back
            // from the login screen does not return to it.
            finish();
        });
        dialog.show();
    }

}
