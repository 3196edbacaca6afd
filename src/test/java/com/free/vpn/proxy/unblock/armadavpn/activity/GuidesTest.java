/*
 * Follows what the first few connections show once ads are kept out. The first shows the server
 * guide, the second the rating dialog, the third the settings guide, and a later one the share
 * dialog after a high rating. A guide is skipped while a rating is due. setUp stores three ad
 * clicks for today so no ad comes between, and each connection is a disconnect and connect through
 * AppHost. The rating state is read from the android_rate_pref_file preferences.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import app.prefs.SharedPrefs;
import app.vpn.util.VpnState;
import com.albevo.rate.RatingDialog;
import com.albevo.rate.ShareDialog;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.free.vpn.proxy.unblock.armadavpn.ui.materialintro.view.MaterialIntroView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest extends MainScreenCase {

    @Before
    public void setUp() throws Exception {
        // three ad clicks earlier today: no ad comes between
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("armada_ad_click_count", 3)
                .putLong("armada_last_ad_click_date", System.currentTimeMillis()).commit();
    }

    /**
     * Checks that the intro view is the expected guide, points at the expected view, and is
     * attached to a parent.
     */
    void assertGuide(String usageId, int target) {
        MaterialIntroView intro = activity.introView;
        assertEquals(usageId, intro.usageId);
        assertSame(activity.findViewById(target), intro.target);
        assertNotNull(intro.getParent());                    // on screen after its delay
    }

    SharedPreferences rate() {
        return activity.getSharedPreferences("android_rate_pref_file", 0);
    }

    @Test
    public void guidesRatingAndShareOverTheFirstConnections() throws Exception {
        open(false);
        // The triangle is shown before the first connection and hidden once it is made.
        View triangle = activity.findViewById(R.id.iv_guide_triangle);
        assertEquals(View.VISIBLE, triangle.getVisibility());
        AppHost.connect(activity);
        assertEquals(View.GONE, triangle.getVisibility());
        // the first: the server guide, with the hand over the servers item
        assertGuide("server_guide_view", R.id.server_selection);
        // The settings guide object already exists after the first connection, ready for the
        // third.
        assertNotNull(activity.settingGuide);

        AppHost.disconnect(activity);
        AppHost.connect(activity);
        // the second (the required count): the rating dialog; five stars open the store page
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Index 4 is the fifth star.
        rating.stars.get(4).performClick();
        AppHost.run(1000);
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=" + AppHost.PKG, shadowOf(activity).getNextStartedActivity().getDataString());

        AppHost.disconnect(activity);
        AppHost.connect(activity);
        // the third: the settings guide, no second rating
        assertGuide("setting_guide_view", R.id.btn_open_settings);
        assertSame(rating, ShadowDialog.getLatestDialog());
        // One connection has been counted since the high-rated click, so the share dialog is still
        // one connection away.
        assertEquals(1, rate().getInt("android_rate_connect_count_after_click", 0));

        AppHost.disconnect(activity);
        AppHost.connect(activity);
        // the second after the high rating reaches the threshold: the share dialog, once
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        // The never-show flag reads false, and the default of true shows the flag was actually
        // stored.
        assertFalse(rate().getBoolean("android_rate_is_never_show_share_dialog", true));
    }

    @Test
    public void noGuideWhileTheRatingIsDue() throws Exception {
        // two connections before, one of them today
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("armada_connect_count", 2).commit();
        open(false);
        rate().edit().putInt("android_rate_connect_count", 1).commit();
        AppHost.connect(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertNull(activity.introView);
    }
}
