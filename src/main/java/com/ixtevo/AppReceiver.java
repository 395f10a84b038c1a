/*
 * Handles a broadcast whose data URI names a package, and reports an install to the server only
 * when ViewTaskActivity has flagged a banner or interstitial click. Before that check it reloads
 * the stored user profile into Constant and refreshes the screen metrics and device id there. The
 * click flags are cleared before the request is queued, so one click gives at most one report. A
 * response that parses as JSON updates Constant.balance, may show the server's message and sets
 * isSuccessfulInstall; a parse or network failure shows a toast naming Constant.incomeType.
 */
package com.ixtevo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.task.ViewTaskActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Static, so other screens can read it. It is set true on any response that parses as a JSON
     * object, and nothing in this file sets it back to false.
     */
    public static boolean isSuccessfulInstall = false;
    /**
     * The volley callbacks and getParams run after onReceive returns, so they read these fields.
     * They always hold the values from the latest broadcast.
     */
    private Context mContext;
    private String packageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mContext = context;
            // For example, data "package:com.example.app" gives "com.example.app". A broadcast
            // with no data throws here, the catch below handles it, and no report is sent.
            packageName = intent.getData().toString().replace("package:", "");
            // Runs before sendData so that Constant.userId is loaded from preferences before
            // getParams reads it.
            init(mContext);
            // Both flags are cleared before the request is queued, so a second broadcast for the
            // same click finds them false and sends nothing.
            if (ViewTaskActivity.isClickedOnBanner || ViewTaskActivity.isClickedOnInterstitial) {
                ViewTaskActivity.isClickedOnBanner = false;
                ViewTaskActivity.isClickedOnInterstitial = false;
                sendData(Constant.getAPI(mContext, "install_api"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context mContext) {
        Constant.getUserDetail(mContext);

        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        // Integer division, for example 1920 / 12 = 160.
        Constant.textBoxSize = Constant.screenHeight / 12;


        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns and Constant.imeiNo keeps the value
            // getUserDetail loaded.
            if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Any exception from this call is caught below and leaves imeiNo as it was.
            Constant.imeiNo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendData(String path) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, path, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Keeps the current balance when the response has no "balance" key.
                Constant.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Constant.balance;
                if (jsonObject.has("message"))
                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                // Set even when the response has neither a balance nor a message, as long as it
                // parses.
                isSuccessfulInstall = true;

            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the body is not a JSON object. No flag is set, so
                // isSuccessfulInstall keeps its old value.
                Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(mContext, "Something went wrong can not credit " + Constant.incomeType + " in your account at the moment.", Toast.LENGTH_SHORT).show()) {
            // Volley calls this when it builds the request body on its own thread, so the values
            // are read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("install_status", "1");
                params.put("package_name", packageName);
                params.put("name", ViewTaskActivity.name);
                params.put("wifi_status", Constant.getWiFiStatus(mContext));
                params.put("user_token", Constant.getToken(mContext));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Zero initial timeout with a backoff multiplier of 1, so each retry adds 0 × 1 and the
        // timeout stays at zero.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        // Uses the shared queue, so this receiver starts no dispatcher threads of its own.
        RequestQueue requestQueue = Constant.getRequestQueue(mContext);
        requestQueue.add(stringRequest);
    }


}
