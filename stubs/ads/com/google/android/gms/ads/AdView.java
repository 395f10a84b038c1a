// Stand-in for Google Mobile Ads' banner AdView (old API), so the app runs without the SDK: see
// README. A banner with a unit id loads, telling its listener on the main looper (so a listener
// set after loadAd hears it), and shows as a plain coloured strip; a click on it opens its ad.
// An empty unit id fails to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (!loaded || adListener == null) return;
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
            if (loaded) {
                float density = getResources().getDisplayMetrics().density;
                AdSize size = adSize == null ? AdSize.BANNER : adSize;
                setMinimumWidth((int) (size.width * density));
                setMinimumHeight((int) (size.height * density));
                setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
            }
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(1);
        });
    }
}
