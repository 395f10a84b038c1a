package com.ixtevo.task;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.Constant;
import com.ixtevo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Runs an impression or install task (extra "type") on a banner and an interstitial. The result
 * always carries the type as extra "task". An impression is done once the interstitial has been
 * shown and closed; an install stays on screen and counts when the user leaves after an ad click,
 * so that AppReceiver can credit the package installed from it.
 */
public class ViewTaskActivity extends AppCompatActivity {

    public static boolean isClickedOnBanner = false;
    public static boolean isClickedOnInterstitial = false;
    /** The running task's name, which AppReceiver sends with the install. */
    public static String name = "";

    private String type;
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_task);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.txtName)).setText(name);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Constant.admobBanner);
        adView.loadAd(new AdRequest.Builder().build());
        ((LinearLayout) findViewById(R.id.adView)).addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                isClickedOnBanner = true;
                isClicked = true;
            }
        });

        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(Constant.admobInterstitial);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (type.equals("impression")) finishTask(RESULT_CANCELED);
            }

            @Override
            public void onAdClicked() {
                isClickedOnInterstitial = true;
                isClicked = true;
            }

            @Override
            public void onAdClosed() {
                if (type.equals("impression")) finishTask(RESULT_OK);
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        finishTask(type.equals("install") && isClicked ? RESULT_OK : RESULT_CANCELED);
    }

    private void finishTask(int resultCode) {
        setResult(resultCode, new Intent().putExtra("task", type));
        finish();
    }
}
