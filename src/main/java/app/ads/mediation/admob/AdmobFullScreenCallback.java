/*
 * Forwards full-screen content events of a shown interstitial to a mediation listener, always
 * passing the owning adapter so the listener can tell which adapter raised the event. Showing is
 * reported as opened, and dismissal as closed.
 */
package app.ads.mediation.admob;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public final class AdmobFullScreenCallback extends FullScreenContentCallback {


    @VisibleForTesting
    public final AbstractAdViewAdapter adapter;

    @VisibleForTesting
    public final MediationInterstitialListener listener;

    public AdmobFullScreenCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        listener.onAdClosed(adapter);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        listener.onAdOpened(adapter);
    }
}
