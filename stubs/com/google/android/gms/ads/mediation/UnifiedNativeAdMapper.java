// Stand-in for the Google Mobile Ads SDK native ad mapper
// (com.google.android.gms.ads.mediation.UnifiedNativeAdMapper): holds the mapped assets.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.Map;

/**
 * Holds assets in public fields with no getters, unlike the SDK's mapper, which exposes
 * getHeadline and the like.
 */
public abstract class UnifiedNativeAdMapper {
    public String headline;
    public List<NativeAd.Image> images;
    public String body;
    public NativeAd.Image icon;
    public String callToAction;
    public String advertiser;
    public Double starRating;
    public String store;
    public String price;
    public Object adChoicesContent;
    public boolean overrideImpressionRecording;
    public boolean overrideClickHandling;
    public VideoController videoController;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void zzd(Object adChoicesContent) {
        this.adChoicesContent = adChoicesContent;
    }

    public void setOverrideImpressionRecording(boolean value) {
        this.overrideImpressionRecording = value;
    }

    public void setOverrideClickHandling(boolean value) {
        this.overrideClickHandling = value;
    }

    public void zze(VideoController videoController) {
        this.videoController = videoController;
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }
}
