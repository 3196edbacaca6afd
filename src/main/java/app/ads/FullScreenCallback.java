/*
 * Turns the shown interstitial's full-screen events into updates of the AdState flags and the host
 * activity's fields. It then reports to a ShowResultCallback: 1 after dismissal, 0 when showing
 * fails.
 */
package app.ads;

import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity.AdHost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class FullScreenCallback extends FullScreenContentCallback {
    public ActivityRef activityRef;
    public ShowResultCallback resultCallback;

    public FullScreenCallback(ActivityRef ref, ShowResultCallback callback) {
        this.activityRef = ref;
        this.resultCallback = callback;
    }

    @Override
    public void onAdClicked() {
        // Assumes the ActivityRef is an AdHost; any other implementation throws
        // ClassCastException.
        AbstractMainActivity mainActivity = ((AdHost) this.activityRef).activity;
        AbstractMainActivity.recordAdClick(mainActivity);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clears showing and stamps the dismissal time before notifying, so the result callback
        // sees the ad as closed.
        AdState.showing.compareAndSet(true, false);
        AdState.lastShownTime = System.currentTimeMillis();
        AbstractMainActivity.adClickPending.set(false);
        this.resultCallback.onResult(1);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        // A failed show records no lastShownTime and leaves adClickPending as it was.
        this.resultCallback.onResult(0);
        AdState.showing.compareAndSet(true, false);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AbstractMainActivity mainActivity = ((AdHost) this.activityRef).activity;
        // Counts each show on the activity and marks a click pending until dismissal resets it.
        mainActivity.pendingCount.incrementAndGet();
        AbstractMainActivity.adClickPending.set(true);
        AdState.showing.compareAndSet(false, true);
    }
}
