// Stand-in for Google Mobile Ads' AdListener (old API), so the app runs without the SDK: see README.
package com.google.android.gms.ads;

/**
 * The ad events, each a no-op until overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
