// Stand-in for Google Mobile Ads' RewardedVideoAd (old API), so the app runs without the SDK: see
// README. A video with a unit id loads, telling its listener on the main looper (so a listener set
// after loadAd hears it); shown, it plays to the end, rewards, then closes. An empty unit id fails
// to load.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, com.google.android.gms.ads.AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(1);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }
}
