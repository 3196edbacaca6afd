/*
 * Base main screen that sets up ads and remote config. onCreate builds the layout and notification
 * channel, opens the "VPNSelfPrefs" preferences and starts the ad SDKs. It then fills a
 * ConfigRequest from ServerConfig and wraps it in the InterstitialManager stored in adLoader.
 * Subclasses call startAdTimer, which preloads ads and polls once a second before calling their
 * onTimerFinished. shouldShowAd and recordAdClick apply a daily limit on ad clicks kept in shared
 * preferences.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.ActivityRef;
import app.ads.AdState;
import app.ads.InterstitialController;
import app.ads.InterstitialManager;
import app.netconfig.ConfigRequest;
import app.netconfig.ConfigTask;
import com.flashsocket.vpn.wine.utils.Utils;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaCharonVpnService;
import com.google.android.gms.ads.MobileAds;
import app.util.CommonUtils;
import com.ironsource.mediationsdk.IronSource;
import app.config.ServerConfig;
import app.allezo.SessionStore;
import app.prefs.SharedPrefs;
import app.vpn.util.VpnUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractMainActivity extends AppCompatActivity {

    /**
     * Static, so every instance and every timer advances the same count. Only the finishing tick
     * resets it to 0.
     */
    public static int tickCount = 0;
    public static boolean adReady = false;
    /**
     * recordAdClick consumes this flag with getAndSet, so each pending click is counted at most
     * once.
     */
    public static AtomicBoolean adClickPending = new AtomicBoolean(false);

    public AtomicInteger pendingCount = new AtomicInteger(0);
    public FrameLayout adContainer;
    public SharedPreferences prefs;

    public String appKey = "YOUR_IRONSOURCE_APP_KEY";
    public boolean ironSourceEnabled = false;
    public boolean ironSourceInitialized = false;
    public InterstitialController adLoader;

    /**
     * Keeps a per-day click count. If the stored date is today and the count is 2, the count
     * becomes 3. If the last click was on an earlier day, or none is stored (date 0), the count
     * restarts at 1. The date is then set to now.
     */
    public static void recordAdClick(AbstractMainActivity activity) {
        if (adClickPending.getAndSet(false)) {
            int clickCount = 1;
            if (DateUtils.isToday(SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getLong("armada_last_ad_click_date", 0L))) {
                clickCount = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getInt("armada_ad_click_count", 0) + 1;
            }
            SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("armada_ad_click_count", clickCount).apply();
            long now = System.currentTimeMillis();
            SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putLong("armada_last_ad_click_date", now).apply();
        }
    }

    /**
     * Returns false when no ad is loaded. Otherwise it needs fewer than 3 clicks or a last click
     * that is not today, plus an allowed region. For example, a count of 5 from yesterday still
     * passes, because the count is reset only on the next click.
     */
    public boolean shouldShowAd() {
        if (((InterstitialManager) adLoader).allUnloaded()) {
            return false;
        }
        boolean underClickLimit = (SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getInt("armada_ad_click_count", 0) < 3
                || !DateUtils.isToday(SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getLong("armada_last_ad_click_date", 0L)));
        return underClickLimit && VpnUtils.isRegionAllowed(getApplicationContext(), this.prefs);
    }

    public void loadInterstitialAd() {
        // No-op until the IronSource init callback has set ironSourceInitialized.
        if (this.ironSourceInitialized) {
            IronSource.loadInterstitial();
        }
    }

    public void preloadAds() {
        if (VpnUtils.isRegionAllowed(getApplicationContext(), this.prefs)) {
            InterstitialManager manager = (InterstitialManager) adLoader;
            // A load round starts only when AdState.loadingFlag is set and no earlier latch is
            // still counting down. Placements that already hold a loaded ad are not requested
            // again.
            if (AdState.loadingFlag.get() && (manager.loadLatch == null || manager.loadLatch.getCount() <= 0)) {
                manager.loadLatch = new CountDownLatch(manager.placementIds.length);
                AdState.setLoading(false);
                for (String pid : manager.placementIds) {
                    if (manager.loadedAds.get(pid) == null) {
                        manager.loadAd(manager.context, pid);
                    }
                }
            }
        }
    }

    public void startAdTimer() {
        Timer timer = new Timer();
        preloadAds();
        // Limits polling to 12 ticks or 8 ticks. The first tick comes after 1 s, so with 8 the
        // eighth tick (about 8 s) finishes the timer, unless a loaded ad ends it sooner.
        int maxTicks = Utils.isIranCountry(prefs) ? 12 : 8;
        // Ticks once a second until an ad is loaded or the tick limit is reached
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (++tickCount < maxTicks && ((InterstitialManager) adLoader).allUnloaded()) {
                    return;
                }
                // Runs on the Timer thread, not the UI thread, so subclasses must post any view
                // work themselves.
                onTimerFinished();
                tickCount = 0;
                timer.cancel();
                timer.purge();
            }
        }, 1000, 1000);
    }

    public abstract void onTimerFinished();

    /**
     * The ActivityRef the ad code reports back to: it holds this activity.
     */
    public static class AdHost implements ActivityRef {
        public final AbstractMainActivity activity;

        public AdHost(AbstractMainActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_abstract);
        adContainer = findViewById(R.id.adContainer);
        ArmadaCharonVpnService.createNotificationChannel(this);
        this.prefs = getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
        try {
            // Google Mobile Ads is started only in allowed regions. A SecurityException is ignored
            // so the screen still opens.
            if (VpnUtils.isRegionAllowed(getApplicationContext(), prefs)) {
                MobileAds.initialize(this.getApplicationContext());
            }
        } catch (SecurityException ignored) {
        }
        ironSourceEnabled = SessionStore.isIronEnabled(prefs);
        if (ironSourceEnabled) {
            // The init callback sets ironSourceInitialized, which loadInterstitialAd checks before
            // requesting an ad.
            IronSource.init(this, appKey, () -> ironSourceInitialized = true, IronSource.AD_UNIT.INTERSTITIAL);
        }
        Context applicationContext = getApplicationContext();
        ActivityRef activityRef = new AdHost(this);
        Context configContext = getApplicationContext();
        ConfigRequest request = new ConfigRequest();
        request.appVersion = "2.1.0";
        ServerConfig config = CommonUtils.createServerConfig();
        String[] backupBaseUrls = config.backupUrls;
        // config.backupUrls must hold at least one entry. One is picked at random per activity
        // creation.
        request.fallbackUrl = backupBaseUrls[Utils.randomInt(0, backupBaseUrls.length - 1)] + config.acPath;
        request.primaryUrl = config.baseUrl + config.acPath;
        request.packageName = getPackageName();
        request.installer = Utils.getClientInfo(getApplicationContext());
        request.aesIv = config.cipherIv;
        request.aesKey = config.cipherKey;
        new Date().getTime();
        // The config request name is the configured prefix followed by the device's ANDROID_ID.
        request.name = config.namePrefix
                + Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        ConfigTask configTask = new ConfigTask(configContext, "release.ads.json", request);
        // adLoader is assigned last, so shouldShowAd, preloadAds and startAdTimer must not run
        // before onCreate finishes.
        adLoader = new InterstitialManager(applicationContext, activityRef, configTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to IronSource only when it was started in onCreate.
        if (ironSourceEnabled) {
            IronSource.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ironSourceEnabled) {
            IronSource.onResume(this);
        }
    }
}
