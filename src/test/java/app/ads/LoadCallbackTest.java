/*
 * Checks the callback handed to InterstitialAd.load. A failed load and a successful one both count
 * the shared latch down and pass their result, null on failure, to the consumer, but only a
 * success clears AdState.loadingFlag.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadCallbackTest {

    @Test
    public void bothOutcomesCountDownAndOnlyALoadClearsTheFlag() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Two counts, one per load, so each callback's count-down shows up separately.
        CountDownLatch latch = new CountDownLatch(2);
        List<InterstitialAd> got = new ArrayList<>();
        // Set first because the flag is static; the failed load must leave it true.
        AdState.loadingFlag.set(true);

        // Before MobileAds.initialize a load fails: null is handed on, the flag stays set
        MobileAds.initialized = false;
        InterstitialAd.load(ctx, "id-a", new AdRequest.Builder().build(), new LoadCallback(latch, got::add));
        // Runs the callback the load posted to the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, latch.getCount());
        assertNull(got.get(0));
        assertTrue(AdState.loadingFlag.get());

        // After initialize the second load succeeds, and its ad lands at index 1 of got.
        MobileAds.initialize(ctx);
        InterstitialAd.load(ctx, "id-b", new AdRequest.Builder().build(), new LoadCallback(latch, got::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());
        assertEquals("id-b", got.get(1).getAdUnitId());
        assertFalse(AdState.loadingFlag.get());
    }
}
