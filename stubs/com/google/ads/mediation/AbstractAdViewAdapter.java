// Stand-in for the Google Mobile Ads SDK mediation adapter (com.google.ads.mediation.AbstractAdViewAdapter):
// holds the interstitial it loaded.
package com.google.ads.mediation;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AbstractAdViewAdapter {
    public InterstitialAd mInterstitialAd;
}
