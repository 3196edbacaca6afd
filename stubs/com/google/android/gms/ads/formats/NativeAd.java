// Stand-in for the Google Mobile Ads SDK native ad base (com.google.android.gms.ads.formats.NativeAd).
package com.google.android.gms.ads.formats;

/**
 * Image declares no getDrawable, getUri or getScale, unlike the SDK.
 */
public abstract class NativeAd {
    // An image asset of a native ad.
    public abstract static class Image {
    }
}
