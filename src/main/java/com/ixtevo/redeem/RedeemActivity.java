/*
 * Lets a signed-in user ask for part of their balance to be sent to a mobile account. onCreate
 * builds the screen from the shared Constant values and wires the transfer button. Once both
 * fields are non-empty, the button calls sendTransactionDetail, which posts the amount, account,
 * user id and token. The reply goes to parseTransactionDetailResponse, which writes any returned
 * balance back into Constant.balance and both balance labels. It then shows a toast or an error
 * dialog, or opens the session dialog, which clears the stored login and moves to GmailActivity.
 */
package com.ixtevo.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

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

public class RedeemActivity extends AppCompatActivity {

    /**
     * Both fields are set in onCreate before the button listener is attached, so the listener and
     * sendTransactionDetail can read them without null checks.
     */
    private EditText etMobile, etAmount;

    /**
     * Hides or shows the placeholder image from Constant.isAdsClickable, then adds a banner to the
     * R.id.adView container only when Constant.admobBanner is set. Any exception while building or
     * adding the banner is printed, and the screen carries on without it.
     */
    private void initAds() {
        ImageView imgAd = findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            imgAd.setVisibility(View.INVISIBLE);
        } else {
            imgAd.setVisibility(View.VISIBLE);
        }
        imgAd.setOnClickListener(v -> {});
        if (Constant.admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.admobBanner);

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout layout = findViewById(R.id.adView);
                layout.addView(adView);
                // Constant.isClickedOnFullScreen is shared state: it is true from the moment the
                // ad opens until it closes, and false again afterwards.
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
     * Both labels use the form "<rupee_symbol> <balance>", so a balance of "120" appears as the
     * symbol, a space, then 120. The toolbar title is blanked so that only txtName shows mTitle.
     * Tapping anywhere on the toolbar finishes the screen, just as the up arrow does.
     */
    private void initToolbar(String mTitle) {
        ((TextView) findViewById(R.id.txtBalance)).setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
        ((TextView) findViewById(R.id.txtName)).setText(mTitle);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setOnClickListener(view -> finish());
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        initAds();
        initToolbar("Redeem");
        ImageView ivWallet = findViewById(R.id.ivWallet);
        // Sets the wallet icon to a square one fifth of the screen width, in pixels; for example,
        // a width of 1080 gives 216 by 216.
        ivWallet.getLayoutParams().width = Constant.screenWidth / 5;
        ivWallet.getLayoutParams().height = Constant.screenWidth / 5;
        ((TextView) findViewById(R.id.lblTotal)).setText("Current Amount");
        TextView txtTotal = findViewById(R.id.txtTotal);
        txtTotal.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
        // The float division keeps fractions: a width of 1070 gives 53.5, which setTextSize treats
        // as scaled pixels.
        float textSize = (float)Constant.screenWidth / 20;
        txtTotal.setTextSize(textSize);
        etMobile = findViewById(R.id.etMobile);
        etMobile.getLayoutParams().height = Constant.textBoxSize;
        // When a mobile number is already stored, it is filled in and locked, so the request
        // always uses the saved number. A null or empty value leaves the field editable.
        if (Constant.mobileNo != null && !Constant.mobileNo.equals("")) {
            etMobile.setText(Constant.mobileNo);
            etMobile.setEnabled(false);
        }
        etAmount = findViewById(R.id.etAmount);
        etAmount.getLayoutParams().height = Constant.textBoxSize;
        Button btnTransfer = findViewById(R.id.btnTransfer);
        btnTransfer.setOnClickListener(v -> {
            // Only empty fields are rejected here. Spaces or non-numeric text are sent to the
            // server unchanged.
            if (etMobile.getText().toString().equals("")) {
                Toast.makeText(RedeemActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                return;
            }
            if (etAmount.getText().toString().equals("")) {
                Toast.makeText(RedeemActivity.this, "Please Enter the Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            sendTransactionDetail(Utilities.API_DOMESTIC_TRANSFER_REQUEST);
        });
    }

    /**
     * The balance is updated before the status is checked, so even a failed reply that carries
     * "balance" refreshes Constant.balance and both labels; a reply without it keeps the old
     * value. A missing "status", or a session_expired reply without "message", throws
     * JSONException and shows the generic error dialog. Failure statuses without a message show
     * nothing.
     */
    private void parseTransactionDetailResponse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Constant.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Constant.balance;
            String balance = String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance);
            ((TextView) findViewById(R.id.txtTotal)).setText(balance);
            ((TextView) findViewById(R.id.txtBalance)).setText(balance);
            // A success reply without "message" gives no feedback apart from the refreshed
            // balance.
            if (jsonObject.getString("status").equals("success")) {
                if (jsonObject.has("message")){
                    Toast.makeText(RedeemActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject.getString("status").equals("fail")){
                if (jsonObject.has("message")){
                    Constant.showErrorDialog(RedeemActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            } else if (jsonObject.getString("status").equals("session_expired")){
                showSessionExpired(jsonObject.getString("message"));
            } else {
                if (jsonObject.has("message")){
                    Constant.showErrorDialog(RedeemActivity.this, "Response From Server", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(RedeemActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * The dialog cannot be cancelled, so the button is the only way out. It clears the stored user
     * detail, marks the user logged out, and opens GmailActivity with isTokenExpire set. It then
     * finishes this screen so that it is not left underneath.
     */
    private void showSessionExpired(String message) {
        Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Session");
        AppCompatButton btnOK = dialog.findViewById(R.id.btnOk);
        btnOK.setText("Login Again");
        btnOK.setOnClickListener(view -> {
            dialog.dismiss();
            Constant.removeUserDetail(RedeemActivity.this);
            Constant.setLoginDetail(RedeemActivity.this, false);
            Intent intent = new Intent(RedeemActivity.this, GmailActivity.class);
            intent.putExtra("isTokenExpire", true);
            startActivity(intent);
            finish();
        });
        dialog.show();
    }

    /**
     * The amount and account are read once into locals that getParams captures. Edits made while
     * the request is pending therefore do not change what is sent. A full-screen progress dialog,
     * cancellable according to Constant.isDialogCancelable, covers the screen until either
     * callback dismisses it.
     */
    private void sendTransactionDetail(String url) {
        String point = etAmount.getText().toString();
        String tAccountId = etMobile.getText().toString();
        final Dialog dialog = new Dialog(RedeemActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // Sizes the animation to half the screen width on each side; for example, a width of 1080
        // gives 540 by 540 pixels.
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = Constant.screenWidth / 2;
        animationView.getLayoutParams().height = Constant.screenWidth / 2;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            parseTransactionDetailResponse(response);
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(RedeemActivity.this, "Error", "Internal Server Error");
        }) {

            @Override
            public String getBodyContentType() {
                // Declares the form-encoded body that Volley builds from the map returned by
                // getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", Constant.userId);
                param.put("point", point);
                param.put("account_id", tAccountId);
                // The token is looked up when Volley asks for the body, not at the moment the
                // button is pressed.
                param.put("user_token", Constant.getToken(RedeemActivity.this));
                return param;
            }
        };
        // A zero timeout waits without limit, so the transfer is not sent again on a slow reply.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is added to the shared queue from Constant and runs asynchronously; this
        // method returns straight away with the progress dialog still showing.
        RequestQueue requestQueue = Constant.getRequestQueue(this);
        requestQueue.add(request);
    }
}
