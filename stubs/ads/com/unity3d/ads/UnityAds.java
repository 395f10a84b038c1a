// Stand-in for Unity Ads, so the app runs without the SDK: see README. A game initialised with a
// game id has one placement, "rewardedVideo", which becomes ready on the main looper; show() plays
// it to the end and finishes it.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean ready = false;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        if (gameId == null || gameId.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onUnityAdsReady(PLACEMENT);
        });
    }

    public static boolean isReady(String placementId) {
        return ready && PLACEMENT.equals(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) return;
        ready = false;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
