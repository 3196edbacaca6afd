// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    // Set by initialize; InterstitialAd.load fails while it is false.
    public static boolean initialized = false;

    public static void initialize(Context context) {
        // Only sets the flag; starts no SDK or adapters.
        initialized = true;
    }
}
