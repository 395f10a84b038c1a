// Stand-in for Google Mobile Ads' RewardItem (old API), so the app runs without the SDK: see README.
package com.google.android.gms.ads.reward;

/**
 * The reward that onRewarded hands on; the app reads nothing of it.
 */
public interface RewardItem {
}
