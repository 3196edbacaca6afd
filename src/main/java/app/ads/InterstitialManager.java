/*
 * Loads Google interstitials for each placement id in the configured layout list and shows the
 * first one loaded, turning to IronSource when none is ready. Loaded ads live in loadedAds keyed
 * by placement id; a null or absent entry means not loaded or already used. Each load result
 * arrives through LoadCallback, which stores the ad and attaches a FullScreenCallback. That
 * callback empties the slot and, after a dismissal with c4 set, reloads every empty slot. Unit ids
 * come from the fresh_ keys during the first day after install and from the plain keys afterwards.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.ads.listeners.InterstitialAdListener;

import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity.AdHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class InterstitialManager implements InterstitialController {
    public Map<String, InterstitialAd> loadedAds = new HashMap<>();
    /**
     * Handed to every LoadCallback, which counts it down on each result, so it must be set before
     * loadAd runs.
     */
    public CountDownLatch loadLatch;
    public String[] placementIds;
    public Context context;
    public ConfigSource config;
    public boolean freshInstall;
    public ActivityRef activityRef;

    public InterstitialManager(Context ctx, ActivityRef ref, ConfigSource cfg) {
        this.context = ctx;
        this.activityRef = ref;
        this.config = cfg;
        
        // cfg must be a ConfigStore; the list order sets show priority and decides which id counts
        // as last.
        this.placementIds = (String[]) ((ConfigStore) this.config).getValue("layout");
        
        SharedPreferences prefs = ctx.getSharedPreferences("electricity_config_data", Context.MODE_PRIVATE);
        // A value of 0 means no install time has been stored yet.
        long installTime = prefs.getLong("INSTALL_TIME", 0L);
        
        // Fresh install: first launch, or within 24 hours of it
        if (installTime == 0L) {
            prefs.edit().putLong("INSTALL_TIME", System.currentTimeMillis()).apply();
            freshInstall = true;
        } else {
            // For example, an install 23 hours ago gives true and one 25 hours ago gives false;
            // the flag stays fixed for this manager's lifetime.
            freshInstall = (System.currentTimeMillis() - installTime) <= DateUtils.DAY_IN_MILLIS;
        }
    }

    public void showInterstitial(Activity activity) {
        // Does nothing while another ad is on screen.
        if (AdState.showing.get()) return;

        boolean shown = false;
        // Shows the first loaded ad in layout order; its slot stays filled until its
        // FullScreenCallback reports back.
        for (String pid : placementIds) {
            InterstitialAd ad = loadedAds.get(pid);
            if (ad != null) {
                ad.show(activity);
                AdState.setLoading(true);
                shown = true;
                break;
            }
        }

        if (!shown) {
            // IronSource is tried only when no Google ad is loaded, the activity enables it and
            // its interstitial is ready.
            AbstractMainActivity mainActivity = ((AdHost) activityRef).activity;
            if (mainActivity.ironSourceEnabled && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        }
    }

    /**
     * True when every slot is absent or null, including before any load has finished.
     */
    public boolean allUnloaded() {
        for (String pid : placementIds) {
            if (loadedAds.get(pid) != null) return false;
        }
        return true;
    }

    public final void loadAd(Context ctx, String pid) {
        AdRequest request = new AdRequest.Builder().build();
        String adUnitId;
        if (freshInstall) {
            // For example, placement a reads fresh_a during the first day and a afterwards.
            adUnitId = (String) ((ConfigStore) this.config).getValue(ConfigStore.freshPrefix + pid);
        } else {
            adUnitId = (String) ((ConfigStore) this.config).getValue(pid);
        }

        // A missing or empty unit id skips the load; no callback runs, so the latch is not counted
        // down for this placement.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        // A SecurityException thrown by load is dropped, and the placement's slot stays as it was.
        try {
            InterstitialAd.load(ctx, adUnitId, request,
                new LoadCallback(this.loadLatch, ad -> {
                    if (ad == null) {
                        // Marks the slot empty so showInterstitial and allUnloaded skip it.
                        this.loadedAds.put(pid, null);
                        // Only a failure of the last id in layout order starts the IronSource
                        // path, whatever the earlier ids did; for example, with [a,b,c] only a
                        // failure of c does.
                        boolean isLast = Arrays.asList(this.placementIds).indexOf(pid) == this.placementIds.length - 1;
                        if (isLast) {
                            // All placements failed: fall back to IronSource
                            AdState.loadingFlag.compareAndSet(false, true);
                            AbstractMainActivity mainActivity = ((AdHost) this.activityRef).activity;
                            if (mainActivity.ironSourceEnabled) {
                                IronSource.setInterstitialListener(new InterstitialAdListener(mainActivity));
                                if (mainActivity.ironSourceInitialized) {
                                    IronSource.loadInterstitial();
                                } else {
                                    // Waits 3000 ms before asking the activity to load when it has
                                    // not reported ironSourceInitialized.
                                    new Handler().postDelayed(() -> mainActivity.loadInterstitialAd(), 3000L);
                                }
                            }
                        } else if (!this.allUnloaded()) {
                            // A failure of a non-last id sets the loading flag false while some
                            // other slot still holds an ad.
                            AdState.setLoading(false);
                        }
                        return;
                    }

                    // Result 1 means dismissed and 0 means failed to show; either way the used
                    // ad's slot is emptied first.
                    FullScreenCallback callback = new FullScreenCallback(this.activityRef, result -> {
                        this.loadedAds.put(pid, null);
                        // Only a dismissal with c4 true triggers reloads, and these cover every
                        // empty slot, not only this one.
                        if (result == 1 && (Boolean) ((ConfigStore) this.config).getValue("c4")) {
                            for (String p : this.placementIds) {
                                if (this.loadedAds.get(p) == null) {
                                    this.loadAd(this.context, p);
                                }
                            }
                        }
                    });
                    ad.setFullScreenContentCallback(callback);
                    // Stored after the callback is attached, so any stored ad already reports its
                    // show result.
                    this.loadedAds.put(pid, ad);
                }));
        } catch (SecurityException e) {
        }
    }
}
