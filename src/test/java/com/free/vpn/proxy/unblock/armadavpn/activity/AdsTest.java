/*
 * Drives the main screen's interstitial ads from start to finish. It covers the ad config that one
 * start fetches and stores for the next, the splash ad and its reload after dismissal, and the
 * return ad after a long absence. It also covers the daily click cap, the ad on a user-started
 * connection, and the regional gate with its ironSource fallback. Every test opens the screen
 * through the overridden open, which keeps the activity's InterstitialManager in ads so assertions
 * can read its placement ids and loaded ads. The inherited server is reshaped before open whenever
 * a test needs it to answer differently.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.content.SharedPreferences;
import android.view.View;
import app.ads.AdState;
import app.ads.InterstitialManager;
import app.ads.listeners.InterstitialAdListener;
import app.prefs.SharedPrefs;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import com.free.vpn.proxy.unblock.armadavpn.AppLifeCycle;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends MainScreenCase {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to backdate the install time and the
     * last ad click.
     */
    static final long DAY = 86400000L;
    InterstitialManager ads;

    /**
     * The cast holds only while the activity's adLoader is an InterstitialManager, and it must run
     * after super.open so that activity is already set.
     */
    @Override
    public void open(boolean splash) throws Exception {
        super.open(splash);
        ads = (InterstitialManager) activity.adLoader;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this opens the same preference files the app itself
     * writes, which the tests then read or backdate.
     */
    SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void configFetchedAtStartServesTheNextStart() throws Exception {
        open(false);
        // no cache yet: the bundled placements, loaded with their fresh ids on the first day
        assertArrayEquals(new String[]{"c_main", "c_back"}, ads.placementIds);
        assertEquals("ca-app-pub-0000000000000000/2000000001", ads.loadedAds.get("c_main").getAdUnitId());
        assertEquals("ca-app-pub-0000000000000000/2000000002", ads.loadedAds.get("c_back").getAdUnitId());
        SharedPreferences store = prefs("electricity_config_data");
        // Polls until the fetched config has been stored under its key; the next check shows the
        // stored text does not contain the server's placement name as plain text.
        assertTrue(AppHost.until(() -> store.contains("W2C5R8")));
        assertFalse(store.getString("W2C5R8", "").contains("srv_main"));   // kept encrypted
        AppHost.close(main);

        // a later start, two days after install: the server's cached config and regular ids
        AppHost.stop(server);
        // A fresh server instance, so the placements seen on the second start can only come from
        // the config cached during the first start.
        server = AppHost.start();
        // Moving INSTALL_TIME back by 2 × DAY = 172,800,000 ms puts the app past its first day;
        // commit writes synchronously, so the value is in place before open reads it.
        store.edit().putLong("INSTALL_TIME", System.currentTimeMillis() - 2 * DAY).commit();
        open(false);
        assertArrayEquals(new String[]{"srv_main"}, ads.placementIds);
        assertEquals("srv-main-id", ads.loadedAds.get("srv_main").getAdUnitId());
    }

    @Test
    public void splashAdReloadsThenComesBackAfterThreeMinutesAwayUntilTheThirdClick() throws Exception {
        // two ad clicks earlier today
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("armada_ad_click_count", 2)
                .putLong("armada_last_ad_click_date", System.currentTimeMillis()).commit();
        // c4 set in the fetched config too, which takes over the bundled one's values at once
        server.adConfig = server.adConfig.replace("\"r\": 0", "\"r\": 1");
        open(true);
        // Gives the splash time to load its ad and start AdActivity before that activity is looked
        // up.
        AppHost.run(8000);
        ActivityController<AdActivity> ad = AppHost.openStarted(main, AdActivity.class);
        InterstitialAd shown = ad.get().ad;
        assertEquals("ca-app-pub-0000000000000000/2000000001", shown.getAdUnitId());
        // closed: Android brings the main screen back (its restart starts it once)
        ad.get().finish();
        ad.pause();
        main.restart().resume();
        ad.stop().destroy();
        AppHost.run(1000);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        // dismissed with c4 set: the emptied placement is loaded again
        assertNotNull(ads.loadedAds.get("c_main"));
        // Not the same object as the one shown, which proves a new InterstitialAd was loaded into
        // the emptied placement.
        assertNotSame(shown, ads.loadedAds.get("c_main"));

        main.pause().stop();
        // four minutes away: the times the app noted move back (its clock is the JVM's)
        AppLifeCycle.getInstance().lastStopTime -= 240000;
        AdState.lastShownTime -= 240000;
        main.restart().resume();
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());     // the overlay, then the ad
        AppHost.run(1500);
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        ad = AppHost.openStarted(main, AdActivity.class);
        ad.get().ad.callback.onAdClicked();                   // the SDK reports the user's click
        // The reported click raises the stored count from 2 to 3, which reaches the cap, so
        // shouldShowAd turns false.
        assertEquals(3, SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getInt("armada_ad_click_count", 0));
        assertFalse(activity.shouldShowAd());
        // Dating the last click one day back makes the count belong to an earlier day, so ads are
        // allowed again.
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putLong("armada_last_ad_click_date", System.currentTimeMillis() - DAY).commit();
        assertTrue(activity.shouldShowAd());
    }

    @Test
    public void userStartedConnectionShowsAnAd() throws Exception {
        open(false);
        AppHost.connect(activity);
        // A connection the user started produces an AdActivity holding a loaded ad.
        assertNotNull(AppHost.openStarted(main, AdActivity.class).get().ad);
    }

    @Test
    public void noAdsOutsideTheRegionThenIronSourceWhenEveryPlacementFails() throws Exception {
        // The country is set to IR with iron_flag 1 on both the server and the stored prefs, and
        // firstUse is already present, so the app starts with these values before any login
        // answers.
        server.country = "IR";
        server.ironFlag = 1;
        prefs("VPNSelfPrefs").edit().putString("country", "IR").putInt("iron_flag", 1)
                .putString("firstUse", "firstUse").commit();
        open(true);
        AppHost.run(8000);
        // the splash leaves without an ad: Google's SDK was neither initialised nor asked
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertFalse(MobileAds.initialized);
        assertTrue(ads.loadedAds.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // back two hours later, the login places the user elsewhere: the tap waits for ads,
        // which all fail, so the last failure loads ironSource's
        server.country = "US";
        // ARMADA_TIME is kept in seconds. Setting it 7300 s back (over two hours, or 7200 s) lets
        // the resume log in again, so the server's new country US reaches the prefs.
        activity.prefs.edit().putInt("ARMADA_TIME", (int) (System.currentTimeMillis() / 1000) - 7300).commit();
        main.pause().stop().restart().resume();
        assertTrue(AppHost.until(() -> "US".equals(activity.prefs.getString("country", null))));
        activity.connectButton.performClick();
        AppHost.run(500);
        // Both placements are present in the map but unloaded after their failures.
        assertEquals(2, ads.loadedAds.size());
        assertTrue(ads.allUnloaded());
        assertTrue(IronSource.interstitialListener instanceof InterstitialAdListener);
        assertTrue(IronSource.isInterstitialReady());
        // the wait ends after 8 ticks of a second: consent is asked
        for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(500);
        }
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
