// Stand-in for Google Mobile Ads' AdRequest (old API), so the app runs without the SDK: see README.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
