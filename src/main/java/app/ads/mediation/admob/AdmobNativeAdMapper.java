/*
 * Copies the assets of a loaded unified native ad into a mediation mapper: the text fields,
 * images, icon, rating, store, price, the value read through zza and the video controller. It
 * marks impression recording and click handling as overridden. Its trackViews throws for two kinds
 * of views and does nothing for any other view.
 */
package app.ads.mediation.admob;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.zze;
import com.google.android.gms.ads.formats.zzg;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

public final class AdmobNativeAdMapper extends UnifiedNativeAdMapper {

    public AdmobNativeAdMapper(UnifiedNativeAd unifiedNativeAd) {
        setHeadline(unifiedNativeAd.getHeadline());
        setImages(unifiedNativeAd.getImages());
        setBody(unifiedNativeAd.getBody());
        setIcon(unifiedNativeAd.getIcon());
        setCallToAction(unifiedNativeAd.getCallToAction());
        setAdvertiser(unifiedNativeAd.getAdvertiser());
        setStarRating(unifiedNativeAd.getStarRating());
        setStore(unifiedNativeAd.getStore());
        setPrice(unifiedNativeAd.getPrice());
        zzd(unifiedNativeAd.zza());
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
        zze(unifiedNativeAd.getVideoController());
    }

    @Override
    public void trackViews(
            View view,
            Map<String, View> clickableAssetViews,
            Map<String, View> nonClickableAssetViews
    ) {
        // Throws a NullPointerException for native ad views and registered views
        if (view instanceof zzg) {
            throw null;
        }
        // A view that has an entry in the static map zze.zza is handled the same way as a zzg
        // view.
        if (zze.zza.get(view) != null) {
            throw null;
        }
    }

}
