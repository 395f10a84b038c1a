// Stand-in for Google Mobile Ads' InterstitialAd (old API), so the app runs without the SDK: see
// README. An ad with a unit id loads, telling its listener on the main looper; show() opens it at
// once as a full-screen dialog: a tap on it is a click, and closing it (back) closes the ad. An
// empty unit id fails to load.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(1);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            adListener.onAdClicked();
            adListener.onAdLeftApplication();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> adListener.onAdClosed());
        adListener.onAdOpened();
        dialog.show();
    }
}
