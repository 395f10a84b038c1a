/*
 * Startup screen. It asks for READ_PHONE_STATE, and only when that is granted runs init, which
 * loads the user detail, version code, screen size and device id into Constant. It then posts the
 * version code and token to the config endpoint. A response whose status is "success" is saved as
 * the API config and applied through setData. Any other status, an unparsable body or a network
 * error still leads to SplashActivity through close. After a denial nothing more happens here, and
 * a permanent denial opens the settings app.
 */
package com.ixtevo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AudienceNetworkAds;
import com.ixtevo.permissionhelper.ActivityManagePermission;
import com.ixtevo.permissionhelper.PermissionResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends ActivityManagePermission {

    public static String API_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Initializes the ad SDK on every create, before the permission prompt.
        AudienceNetworkAds.initialize(this);

        askCompactPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                // init, and so the config request, runs only from this callback.
                init();
            }

            @Override
            public void permissionDenied() {
                //permission denied
            }

            @Override
            public void permissionForeverDenied() {
                //user has denied the permission forever
                openSettingsApp(InitActivity.this);
            }
        });


    }

    /**
     * Finishes this activity so that going back from SplashActivity does not return here.
     */
    private void close() {
        Intent intent = new Intent(InitActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void init() {
        Constant.getUserDetail(this);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The int versionCode becomes a string for the form parameter. The catch below falls
            // back to "1".
            Constant.version_code = "" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Constant.version_code = "1";
            e.printStackTrace();
        }

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        // Integer division, for example 1920 / 14 = 137.
        Constant.textBoxSize = Constant.screenHeight / 14;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // If this check fails, init returns before initData and the screen stays here with no
            // request sent.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return;
            // Exceptions here are caught, and the config request below is still sent.
            Constant.imeiNo = telephonyManager.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        initData(Utilities.BASE_URL + "getAPI");
    }

    private void parseJSONResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);

            // A missing "status" key throws JSONException, which the catch below sends to close.
            if (responseObj.getString("status").equals("success")) {
                // Stored before setData runs, so if setData throws, the config is already saved
                // and the catch still calls close.
                Constant.setAPI(this, response);
                Constant.setData(responseObj);
                close();
            } else {
                close();
            }
        } catch (JSONException e) {
            close();
        }
    }

    private void initData(String path) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseJSONResponse(response);
            }
        }, error -> InitActivity.this.close()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The value that init set just before this request.
                params.put("version_code", Constant.version_code);
                params.put("user_token", Constant.getToken(InitActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, with the default retry count, so a stalled server ends in the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        RequestQueue requestQueue = Constant.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }


}
