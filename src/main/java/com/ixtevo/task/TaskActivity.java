/*
 * Shows the user's balance and the total, success and fail counts for three earning tasks, and
 * starts the task named by the "task" intent extra. In onCreate, getData fetches the counters from
 * the config API. The start button either opens ViewTaskActivity (impression or install) or loads
 * a rewarded video ad (video). The outcome comes back through onActivityResult or the rewarded-ad
 * listener, and a send method posts it as a "1" or "0" status. Each request shows a blocking
 * progress dialog, and its reply goes to a matching parse method. That method updates the shared
 * Constant.balance, then refreshes the counters, sends the user to login on "session_expired", or
 * shows the server message.
 */
package com.ixtevo.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.ixtevo.AppReceiver;
import com.ixtevo.Constant;
import com.ixtevo.R;
import com.ixtevo.Utilities;
import com.ixtevo.login.GmailActivity;
import com.ixtevo.utils.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views that setData fills, plus the flags that link button taps, ad callbacks and
 * activity results to the request that reports them.
 */
public class TaskActivity extends AppCompatActivity {
    /**
     * Round count badges for the impression row. setData fills them with TextDrawable images, and
     * onCreate sizes them to an eighth of the screen width.
     */
    private AppCompatImageView ivTotalImpression;
    private AppCompatImageView ivSuccessImpression;
    private AppCompatImageView ivFailImpression;

    /**
     * Badges for the second row. setData fills them from click counts when type is "click" and
     * from install counts otherwise.
     */
    private AppCompatImageView ivTotalInstall;
    private AppCompatImageView ivSuccessInstall;
    private AppCompatImageView ivFailInstall;

    /**
     * The video counts are plain text, not badges. They show a dash placeholder until a reply
     * carries all three video keys.
     */
    private TextView txtTotalVideo;
    private TextView txtSuccessVideo;
    private TextView txtFailVideo;
    /**
     * Rewritten from Constant.balance after every parsed reply, whatever its status.
     */
    private TextView txtBalance;

    /**
     * Value of the "task" extra, which picks what btnStart does. Only "impression", "install" and
     * "video" have branches there. Any other value falls to the default branch, so the tap does
     * nothing.
     */
    private String task;
    /**
     * Shown in txtName and sent as the "name" parameter in every request. Replaced by the "name"
     * extra whenever the extras hold a "task" key.
     */
    String name = "Task";
    /**
     * Set once the Unity "rewardedVideo" placement has been shown, so later ready callbacks in the
     * same activity do not show it again.
     */
    private boolean isLoad = false;

    /**
     * Statuses reported to the server: "1" for done, "0" for cancelled or not rewarded. Each is
     * set just before its send call and read in getParams, which Volley calls when it builds the
     * request body.
     */
    private String impression_status = "",video_status = "",click_status = "";
    /**
     * Set by onRewarded. onRewardedVideoAdClosed reads it to choose between "1" and "0", then
     * clears it.
     */
    private boolean isVideoWatched = false;
    private boolean isClickedOnVideo = false;

    /**
     * Label of the second row: "Click" or "Install", chosen by type in parseDataResponse.
     */
    private AppCompatTextView txtInstall;
    /**
     * Task kind from the config reply, set only in parseDataResponse. setData reads it, so the
     * config request from onCreate must be answered before the other parsers call setData. A reply
     * without "type" leaves it empty, which selects the install keys.
     */
    private String type;


    /**
     * Initializes Unity Ads with the id in Constant.unityVideo and shows the "rewardedVideo"
     * placement from the ready callback. Nothing is initialized when that id is null or empty. The
     * last argument turns test mode off. The start, finish and error callbacks are empty, so this
     * ad reports no status.
     */
    private void showUnityAd() {
        IUnityAdsListener mUnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                // The ready callback can fire more than once. Checking isReady for this placement
                // together with isLoad shows it at most once.
                if (UnityAds.isReady("rewardedVideo") && !isLoad) {
                    UnityAds.show(TaskActivity.this, "rewardedVideo");
                    isLoad = true;
                }
            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        };
        if (Constant.unityVideo != null && Constant.unityVideo.length() > 0)
            UnityAds.initialize(TaskActivity.this, Constant.unityVideo, mUnityAdsListener, false);
    }

    /**
     * Reads the extras, sizes and fills the views, wires the toolbar and start button, then sets
     * up the banner and requests the counters with getData. The counters keep their placeholders
     * until that reply arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);


        // The Unity ad is shown only when the extras carry a "task" key and "canLoad" equals "0".
        // With no extras it stays off.
        boolean isCanLoad = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("task")) {
            task = bundle.getString("task");
            name = bundle.getString("name");
            isCanLoad = bundle.getString("canLoad").equals("0");
        }

        if (isCanLoad) {
            showUnityAd();
        }
        LottieAnimationView lottieAnimationView = findViewById(R.id.myAnim);
        // Sizes come from integer division of Constant.screenWidth: a 1080 px width gives 216 px
        // squares. Changing the params here, before the first layout pass, takes effect without a
        // requestLayout call.
        lottieAnimationView.getLayoutParams().width = Constant.screenWidth / 5;
        lottieAnimationView.getLayoutParams().height = Constant.screenWidth / 5;


        LottieAnimationView lottieAnimationView1 = findViewById(R.id.myAnim1);
        lottieAnimationView1.getLayoutParams().width = Constant.screenWidth / 5;
        lottieAnimationView1.getLayoutParams().height = Constant.screenWidth / 5;

        LinearLayout layoutImpression = findViewById(R.id.layoutImpression);
        // All three task rows and the start button are made visible, whatever the task is.
        layoutImpression.setVisibility(View.VISIBLE);

        LinearLayout layoutInstall = findViewById(R.id.layoutInstall);
        layoutInstall.setVisibility(View.VISIBLE);

        LinearLayout layoutVideo = findViewById(R.id.layoutVideo);
        layoutVideo.setVisibility(View.VISIBLE);

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setVisibility(View.VISIBLE);

        // Only impression and install open ViewTaskActivity; video plays a rewarded ad on this
        // screen. onActivityResult handles the result by reading the "task" extra of the returned
        // intent, not request code 100.
        btnStart.setOnClickListener(v -> {
            switch (task) {
                case "impression":
                    // ViewTaskActivity receives the task type and name. Its result is reported by
                    // sendImpression, or by sendInstallInfo when the install failed.
                    Intent impressionIntent = new Intent(TaskActivity.this, ViewTaskActivity.class);
                    impressionIntent.putExtra("type", "impression");
                    impressionIntent.putExtra("name", name);
                    startActivityForResult(impressionIntent, 100);
                    break;

                case "install":
                    Intent installIntent = new Intent(TaskActivity.this, ViewTaskActivity.class);
                    installIntent.putExtra("type", "install");
                    installIntent.putExtra("name", name);
                    startActivityForResult(installIntent, 100);
                    break;

                case "video":
                    // Blocks repeated taps from loading several rewarded ads at once. onRewarded,
                    // onRewardedVideoAdClosed and onRewardedVideoAdFailedToLoad clear the flag again.
                    if (isClickedOnVideo) {
                        Toast.makeText(TaskActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        isClickedOnVideo = true;
                    }
                    showVideoAds();
                    break;
                default:
                    break;
            }
        });

        txtInstall = findViewById(R.id.txtInstall);

        ivTotalImpression = findViewById(R.id.ivTotalImpression);
        // An eighth of the width, truncated: 1080 px gives 135 px, and 720 px gives 90 px.
        ivTotalImpression.getLayoutParams().width = Constant.screenWidth / 8;
        ivTotalImpression.getLayoutParams().height = Constant.screenWidth / 8;

        ivSuccessImpression = findViewById(R.id.ivSuccessImpression);
        ivSuccessImpression.getLayoutParams().width = Constant.screenWidth / 8;
        ivSuccessImpression.getLayoutParams().height = Constant.screenWidth / 8;

        ivFailImpression = findViewById(R.id.ivFailImpression);
        ivFailImpression.getLayoutParams().width = Constant.screenWidth / 8;
        ivFailImpression.getLayoutParams().height = Constant.screenWidth / 8;

        ivTotalInstall = findViewById(R.id.ivTotalInstall);
        ivTotalInstall.getLayoutParams().width = Constant.screenWidth / 8;
        ivTotalInstall.getLayoutParams().height = Constant.screenWidth / 8;

        ivSuccessInstall = findViewById(R.id.ivSuccessInstall);
        ivSuccessInstall.getLayoutParams().width = Constant.screenWidth / 8;
        ivSuccessInstall.getLayoutParams().height = Constant.screenWidth / 8;

        ivFailInstall = findViewById(R.id.ivFailInstall);
        ivFailInstall.getLayoutParams().width = Constant.screenWidth / 8;
        ivFailInstall.getLayoutParams().height = Constant.screenWidth / 8;

        txtTotalVideo = findViewById(R.id.txtTotalVideo);
        // A thirteenth of the screen height, truncated: 1920 px gives 147 px.
        txtTotalVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtTotalVideo.setText("-----------");

        txtSuccessVideo = findViewById(R.id.txtSuccessVideo);
        txtSuccessVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtSuccessVideo.setText("-----------");

        txtFailVideo = findViewById(R.id.txtFailVideo);
        txtFailVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtFailVideo.setText("-----------");

        txtBalance = findViewById(R.id.txtBalance);
        // Shows the cached Constant.balance until the config reply brings a new one. The format is
        // the rupee_symbol string, a space, then the balance, so a balance of "25" ends in " 25".
        txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));

        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tapping anywhere on the toolbar closes the screen, as well as tapping its up arrow.
        toolbar.setOnClickListener(view -> finish());
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The banner is set up before the counter request, which then covers the screen with its
        // progress dialog.
        initAds();
        getData(Utilities.API_CLICK_CONFIG);
    }

    /**
     * Shows or hides the overlay image by Constant.isAdsClickable, and adds a banner to the adView
     * container when Constant.admobBanner is set. Any exception while building the banner is
     * printed, and the screen carries on without it.
     */
    private void initAds() {
        ImageView im = findViewById(R.id.imageView);
        // The image is invisible when ads are clickable, and visible otherwise.
        if (Constant.isAdsClickable) {
            im.setVisibility(View.INVISIBLE);
        } else {
            im.setVisibility(View.VISIBLE);
        }

        // Setting a listener makes the image clickable, so it consumes the taps it receives. The
        // empty body does nothing with them.
        im.setOnClickListener(v -> {

        });
        LinearLayout adContainer = findViewById(R.id.adView);
        if (Constant.admobBanner != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(this);
                // Size and unit id are both set before loadAd, because the AdView needs both in
                // order to load.
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.admobBanner);

                if (adView.getAdSize() != null || (adView.getAdUnitId() != null)) {
                    adView.loadAd(adRequest);
                }

                adContainer.addView(adView);
                // Records in the shared Constant.isClickedOnFullScreen whether the banner has
                // opened a full-screen view, and clears it when that view closes.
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
     * Handles the config reply. It sets type and the second-row label, updates the balance, then
     * acts on status: "success" fills the counters, "session_expired" sends the user to login, and
     * any other status shows the message. It catches every Exception, so a malformed reply or a
     * missing "status" or "message" key ends in the internet error dialog.
     */
    private void parseDataResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            type = jsonObject.has("type")?jsonObject.getString("type"):"";
            // Compared in lower case, so "Click" or "CLICK" give the Click label. Empty or any
            // other value gives Install.
            if(type.toLowerCase().equals("click")){
                txtInstall.setText("Click");
            }else txtInstall.setText("Install");

            // A reply without "balance" keeps the cached value, so the label is redrawn with the
            // previous amount.
            Constant.balance = jsonObject.has("balance")?jsonObject.getString("balance"):Constant.balance;
            txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));

            if (jsonObject.getString("status").equals("success")) {
                setData(jsonObject);
            } else if(jsonObject.getString("status").equals("session_expired")){
                showSessionExpired(jsonObject.getString("message"));
            }else {
                showDialog(TaskActivity.this, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showErrorDialog(this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }
    /**
     * Parses replies to sendImpression. Status handling is the same as in parseDataResponse, but
     * type is left alone. Only JSONException is caught, and it shows the exception error dialog.
     */
    private void parseImpressionResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = jsonObject.has("balance")?jsonObject.getString("balance"):Constant.balance;
            txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));

            if (jsonObject.getString("status").equals("success")) {
                setData(jsonObject);
            }
            else if(jsonObject.getString("status").equals("session_expired")){
                showSessionExpired(jsonObject.getString("message"));
            }
            else{
                showDialog(TaskActivity.this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle,Constant.exceptionErrorMessage);
        }
    }
    /**
     * Parses replies to sendVideo the same way as parseImpressionResponse. A JSONException shows
     * the exception error dialog.
     */
    private void parseVideoResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = jsonObject.has("balance")?jsonObject.getString("balance"):Constant.balance;
            txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));

            if (jsonObject.getString("status").equals("success")) {
                setData(jsonObject);
            }
            else if(jsonObject.getString("status").equals("session_expired")){
                showSessionExpired(jsonObject.getString("message"));
            }
            else{
                showDialog(TaskActivity.this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle,Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shared by sendInstallInfo and sendClickInfo. Status handling is the same, but a
     * JSONException shows a fixed "Error" / "Internal Server Error" dialog instead of the Constant
     * texts.
     */
    private void parseClickResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            Constant.balance = jsonObject.has("balance")?jsonObject.getString("balance"):Constant.balance;
            txtBalance.setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));

            if (jsonObject.getString("status").equals("success")) {
                setData(jsonObject);
            }
            else if(jsonObject.getString("status").equals("session_expired")){
                showSessionExpired(jsonObject.getString("message"));
            }
            else{
                showDialog(TaskActivity.this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showErrorDialog(this, "Error","Internal Server Error");
        }
    }

    /**
     * POSTs the user id, name and token as form data to url and passes the reply to
     * parseDataResponse. A full-screen translucent dialog with a Lottie loader is shown first and
     * dismissed on reply or error. The user can close it earlier only when
     * Constant.isDialogCancelable allows it. This request uses Volley's default timeout and
     * retries, unlike the send methods.
     */
    private void getData(String url){
        final Dialog dialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LottieAnimationView loader = dialog.findViewById(R.id.myAnimation);
        // The loader is half the screen width: 1080 px gives a 540 px square.
        loader.getLayoutParams().width = Constant.screenWidth/2;
        loader.getLayoutParams().height = Constant.screenWidth/2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    parseDataResponse(response);
                }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle,Constant.exceptionErrorMessage);
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the URL-encoded form body that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                // The token is read when Volley builds the body, not when the request is created.
                params.put("user_token", Constant.getToken(TaskActivity.this));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(TaskActivity.this).add(stringRequest);
    }
    /**
     * Reports impression_status with the Wi-Fi status and token, and hands the reply to
     * parseImpressionResponse. The progress dialog works as in getData.
     */
    private void sendImpression(String url){
        final Dialog dialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LottieAnimationView loader = dialog.findViewById(R.id.myAnimation);
        loader.getLayoutParams().width = Constant.screenWidth/2;
        loader.getLayoutParams().height = Constant.screenWidth/2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    parseImpressionResponse(response);
                }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle,Constant.exceptionErrorMessage);
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("impression_status", impression_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                params.put("user_token", Constant.getToken(TaskActivity.this));

                return params;
            }
        };
        // A zero timeout waits without limit, so the report is not sent again on a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(TaskActivity.this).add(stringRequest);
    }
    /**
     * Reports video_status, set by onActivityResult or by the rewarded-ad close callback, and
     * hands the reply to parseVideoResponse.
     */
    private void sendVideo(String url){
        final Dialog dialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LottieAnimationView loader = dialog.findViewById(R.id.myAnimation);
        loader.getLayoutParams().width = Constant.screenWidth/2;
        loader.getLayoutParams().height = Constant.screenWidth/2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    parseVideoResponse(response);
                }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(TaskActivity.this, Constant.exceptionErrorTitle,Constant.exceptionErrorMessage);
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("video_status", video_status);
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                params.put("user_token", Constant.getToken(TaskActivity.this));

                return params;
            }
        };
        // A zero timeout waits without limit, so the report is not sent again on a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(TaskActivity.this).add(stringRequest);
    }

    /**
     * Reports a failed install: install_status is always "0" and package_name always "invalid".
     * onActivityResult calls it only when AppReceiver has not recorded a successful install. The
     * reply goes to parseClickResponse, and a network error shows the fixed "Error" dialog.
     */
    private void sendInstallInfo(String url){
        final Dialog dialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LottieAnimationView loader = dialog.findViewById(R.id.myAnimation);
        loader.getLayoutParams().width = Constant.screenWidth/2;
        loader.getLayoutParams().height = Constant.screenWidth/2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    parseClickResponse(response);
                }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(TaskActivity.this, "Error","Internal Server Error");
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("install_status", "0");
                params.put("name", name);
                params.put("package_name", "invalid");
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                params.put("user_token", Constant.getToken(TaskActivity.this));

                return params;
            }
        };
        // A zero timeout waits without limit, so the report is not sent again on a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(TaskActivity.this).add(stringRequest);
    }
    /**
     * Reports click_status with the fixed package name "invalid" and the Wi-Fi status. The reply
     * goes to parseClickResponse.
     */
    private void sendClickInfo(String url){
        final Dialog dialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LottieAnimationView loader = dialog.findViewById(R.id.myAnimation);
        loader.getLayoutParams().width = Constant.screenWidth/2;
        loader.getLayoutParams().height = Constant.screenWidth/2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dialog.dismiss();
                    parseClickResponse(response);
                }, error -> {
            dialog.dismiss();
            Constant.showErrorDialog(TaskActivity.this, "Error","Internal Server Error");
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("click_status", click_status);
                params.put("name", name);
                params.put("package_name", "invalid");
                params.put("wifi_status", Constant.getWiFiStatus(TaskActivity.this));
                params.put("user_token", Constant.getToken(TaskActivity.this));

                return params;
            }
        };
        // A zero timeout waits without limit, so the report is not sent again on a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constant.getRequestQueue(TaskActivity.this).add(stringRequest);
    }

    /**
     * Fills the three counter groups from a success reply. Each group changes only when all three
     * of its keys are present, so a reply with only some keys leaves that group as it was. Any
     * exception is printed, and the groups after it are skipped.
     */
    private void setData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("totalImpression") && jsonObject.has("successImpression") && jsonObject.has("failImpression")) {
                // Each badge is a round TextDrawable with the count as its text, in primary color
                // for total, green for success and red for fail. For example, totalImpression "12"
                // draws a primary-colored disc reading 12.
                TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("totalImpression"), ContextCompat.getColor(TaskActivity.this, R.color.colorPrimary));
                drawable.setTypeface(this);
                ivTotalImpression.setImageDrawable(drawable);

                drawable = TextDrawable.builder().buildRound(jsonObject.getString("successImpression"), ContextCompat.getColor(TaskActivity.this, R.color.colorGreen));
                drawable.setTypeface(this);
                ivSuccessImpression.setImageDrawable(drawable);

                drawable = TextDrawable.builder().buildRound(jsonObject.getString("failImpression"), ContextCompat.getColor(TaskActivity.this, R.color.colorRed));
                drawable.setTypeface(this);
                ivFailImpression.setImageDrawable(drawable);
            }

            // The second row reads the click keys when type is "click" in any letter case, and the
            // install keys otherwise. The same three views show either set.
            if(type.toLowerCase().equals("click"))
            {
                if (jsonObject.has("totalClick") && jsonObject.has("successClick") && jsonObject.has("failClick")) {
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("totalClick"), ContextCompat.getColor(TaskActivity.this, R.color.colorPrimary));
                    drawable.setTypeface(this);
                    ivTotalInstall.setImageDrawable(drawable);

                    drawable = TextDrawable.builder().buildRound(jsonObject.getString("successClick"), ContextCompat.getColor(TaskActivity.this, R.color.colorGreen));
                    drawable.setTypeface(this);
                    ivSuccessInstall.setImageDrawable(drawable);

                    drawable = TextDrawable.builder().buildRound(jsonObject.getString("failClick"), ContextCompat.getColor(TaskActivity.this, R.color.colorRed));
                    drawable.setTypeface(this);
                    ivFailInstall.setImageDrawable(drawable);
                }

            }else {
                if (jsonObject.has("totalInstall") && jsonObject.has("successInstall") && jsonObject.has("failInstall")) {
                    TextDrawable drawable = TextDrawable.builder().buildRound(jsonObject.getString("totalInstall"), ContextCompat.getColor(TaskActivity.this, R.color.colorPrimary));
                    drawable.setTypeface(this);
                    ivTotalInstall.setImageDrawable(drawable);

                    drawable = TextDrawable.builder().buildRound(jsonObject.getString("successInstall"), ContextCompat.getColor(TaskActivity.this, R.color.colorGreen));
                    drawable.setTypeface(this);
                    ivSuccessInstall.setImageDrawable(drawable);

                    drawable = TextDrawable.builder().buildRound(jsonObject.getString("failInstall"), ContextCompat.getColor(TaskActivity.this, R.color.colorRed));
                    drawable.setTypeface(this);
                    ivFailInstall.setImageDrawable(drawable);
                }
            }

            // The video counts replace the dash placeholders set in onCreate.
            if (jsonObject.has("totalVideo") && jsonObject.has("successVideo") && jsonObject.has("failVideo")) {
                txtTotalVideo.setText(jsonObject.getString("totalVideo"));
                txtSuccessVideo.setText(jsonObject.getString("successVideo"));
                txtFailVideo.setText(jsonObject.getString("failVideo"));
            }
        }catch ( Exception e){e.printStackTrace();}
    }

    /**
     * Turns a finished task into a report, choosing the task by the returned intent's "task"
     * extra, not by requestCode. RESULT_OK sends "1" for impression, video and click.
     * RESULT_CANCELED sends "0" for the same three. A cancelled install sends nothing, and any
     * other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getStringExtra("task").equals("impression")) {
                impression_status = "1";
                // The status field is set before the send call because getParams reads it later,
                // when the body is built.
                sendImpression(Constant.getAPI(this,"impression_api"));
            }
            if(data.getStringExtra("task").equals("video"))
            {
                video_status = "1";
                // Video reports go to the fixed Utilities.API_VIDEO_TASK. The other three kinds
                // get their url from Constant.getAPI by key.
                sendVideo(Utilities.API_VIDEO_TASK);
            }
            // An install result never sends a "1" status. If the receiver did not record a
            // successful install, a failed install is reported. Otherwise the counters are only
            // reloaded from the config API, and the success is cleared for the next install.
            if (data.getStringExtra("task").equals("install")) {
                if (!AppReceiver.isSuccessfulInstall) {
                    sendInstallInfo(Constant.getAPI(this,"install_api"));
                }else {
                    AppReceiver.isSuccessfulInstall = false;
                    getData(Utilities.API_CLICK_CONFIG);
                }
            }

            if (data.getStringExtra("task").equals("click")) {
                click_status = "1";
                sendClickInfo(Constant.getAPI(this,"click_api"));
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            if (data.getStringExtra("task").equals("impression")) {
                impression_status = "0";
                sendImpression(Constant.getAPI(this,"impression_api"));
            }

            if (data.getStringExtra("task").equals("click")) {
                click_status = "0";
                sendClickInfo(Constant.getAPI(this,"click_api"));
            }
            if(data.getStringExtra("task").equals("video"))
            {
                video_status = "0";
                sendVideo(Utilities.API_VIDEO_TASK);
            }
        }
    }

    /**
     * Shows the server message in a non-cancelable dialog titled "Response", which only its OK
     * button closes. Any exception while building it is printed, and no dialog appears.
     */
    private void showDialog(Context context,String message) {
        try {
            final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.setCancelable(false);

            final TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            final TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setText("Response");

            AppCompatButton btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a rewarded video with the unit id in Constant.admobVideo and shows it from the loaded
     * callback. The outcome is reported when the ad closes: "1" if onRewarded ran first, "0"
     * otherwise. A failed load reports nothing and only re-enables the video tap.
     */
    private void showVideoAds(){
        final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.loadAd(Constant.admobVideo, new AdRequest.Builder().build());
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Checked again so that show is called only on an ad that is loaded.
                if(mAd.isLoaded())
                    mAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The flag is cleared here so the next video starts unrewarded. For example,
                // reward then close sends "1", while closing early sends "0".
                if(isVideoWatched){
                    isVideoWatched = false;
                    video_status = "1";
                    sendVideo(Utilities.API_VIDEO_TASK);
                }
                else{
                    video_status = "0";
                    sendVideo(Utilities.API_VIDEO_TASK);
                }
                // Cleared after the report is queued, so the next video tap is accepted.
                isClickedOnVideo = false;
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                isVideoWatched = true;
                // The tap is already re-enabled on reward, before the ad closes.
                isClickedOnVideo = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // No status is sent for a load failure, so the server sees nothing for this tap.
                isClickedOnVideo = false;
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }
    /**
     * Shows the server message in a non-cancelable dialog titled "Session". Its only button,
     * "Login Again", clears the stored user details, marks the user logged out, opens
     * GmailActivity with isTokenExpire set to true, and finishes this activity so Back does not
     * return to it.
     */
    private void showSessionExpired(String message) {
        final Dialog dialog = new Dialog(TaskActivity.this, R.style.DialogSlideAnim);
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

        AppCompatButton btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setText("Login Again");
        btnOk.setOnClickListener(v ->{
            dialog.dismiss();
            Constant.removeUserDetail(TaskActivity.this);
            Constant.setLoginDetail(TaskActivity.this,false);
            Intent intent = new Intent(TaskActivity.this, GmailActivity.class);
            intent.putExtra("isTokenExpire",true);
            startActivity(intent);
            finish();
        });
        dialog.show();
    }
}
