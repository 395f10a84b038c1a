/*
 * Signs a user in: the button opens the system picker for Google accounts, and onActivityResult
 * posts the chosen email with Constant.imeiNo as a form to the config's signup_api through
 * Constant's Volley queue, showing a progress dialog meanwhile. A reply whose status is "success"
 * is stored as the profile, sets the login flag and replaces this screen with the home menu. Any
 * other status shows the server's message, and a malformed reply or a network error shows
 * Constant's generic error dialog.
 */
package com.ixtevo.login;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.Constant;
import com.ixtevo.R;
import com.ixtevo.menu.MenuActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: the user picks a Google account, whose email and the device id are posted to the
 * config's signup_api. A success reply becomes the stored profile and opens the home menu.
 */
public class GmailActivity extends AppCompatActivity {

    /**
     * Ties the picker's result back to this screen; results with other request codes are passed to
     * super and otherwise ignored.
     */
    private static final int REQUEST_ACCOUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            // Only "com.google" accounts are offered; the null arguments leave the picker's other
            // choices at their defaults.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    null, null, null, null);
            startActivityForResult(intent, REQUEST_ACCOUNT);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACCOUNT) return;
        // A cancelled picker, or a result without an account name, only shows a toast and sends
        // nothing.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            signUp(Constant.getAPI(this, "signup_api"), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        } else {
            Toast.makeText(this, "Please choose an account to sign in", Toast.LENGTH_SHORT).show();
        }
    }

    private void parseSignUpResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "status" throws JSONException and ends in the generic error dialog.
            if (jsonObject.getString("status").equals("success")) {
                // Reads the reply's "content" object; when it is absent this throws before
                // anything is stored, so the login flag stays unset and the earlier profile
                // remains.
                Constant.setUserDetail(jsonObject, "", this);
                Constant.setLoginDetail(this, true);
                // Loads the stored profile into Constant's static fields before the home menu
                // reads them.
                Constant.getUserDetail(this);
                startActivity(new Intent(this, MenuActivity.class));
                // Takes sign-in off the back stack, so Back from the menu does not return here.
                finish();
            } else {
                Constant.showErrorDialog(this, "Response From Server", jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void signUp(String url, String email) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        LottieAnimationView animationView = dialog.findViewById(R.id.myAnimation);
        animationView.getLayoutParams().width = Constant.screenWidth / 2;
        animationView.getLayoutParams().height = Constant.screenWidth / 2;

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Dismissing first keeps the progress dialog from lingering under the result or error
            // dialog.
            dialog.dismiss();
            parseSignUpResponse(response);
        }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                // A missing device id is sent as empty text.
                params.put("imei_no", Constant.imeiNo == null ? "" : Constant.imeiNo);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout and retry count; with a backoff multiplier of 1 each retry's
        // timeout grows by its own length, so with the defaults the attempts wait 2.5 s and then 5
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        Constant.getRequestQueue(this).add(request);
    }
}
