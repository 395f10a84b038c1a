// Stand-in for Google Mobile Ads' AdSize (old API), so the app runs without the SDK: see README.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner, in dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
