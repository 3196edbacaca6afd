/*
 * Receives interstitial ad events from the IronSource mediation SDK and holds a reference to the
 * main activity it was built for. None of the callbacks changes any state: most bodies are empty,
 * and the load-failure callback only reads the error message.
 */
package app.ads.listeners;

import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialAdListener implements InterstitialListener {

    public final AbstractMainActivity activity;

    public InterstitialAdListener(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialAdReady() {

    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        ironSourceError.getErrorMessage();
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {

    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

    }

    @Override
    public void onInterstitialAdClicked() {

    }
}
