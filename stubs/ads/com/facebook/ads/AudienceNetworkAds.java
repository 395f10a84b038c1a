// Stand-in for Facebook Audience Network's AudienceNetworkAds, so the app runs without the SDK:
// see README. The app shows no Audience Network ad, so there is nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
