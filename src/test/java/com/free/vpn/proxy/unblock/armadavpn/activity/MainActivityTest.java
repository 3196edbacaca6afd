/*
 * Drives a cold launch of the main screen under Robolectric and checks each stage the user sees.
 * MainScreenCase starts the host and opens MainActivity with the splash on, and AppHost.run then
 * advances the host clock. The ad activity the screen started is closed, after which the splash
 * must be gone and the connect button and drawer shown. The test then writes a country code into
 * the preferences the activity reads and checks the flag icon on the options menu. Last, it checks
 * that the activity is registered as a listener of AppHost.stateService while open and is removed
 * once closed.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdActivity;
import org.robolectric.android.controller.ActivityController;
import android.widget.Button;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import com.free.vpn.proxy.unblock.armadavpn.ArmadaApplication;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.google.android.material.navigation.NavigationView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenCase {

    @Test
    public void startsWithSplashThenMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ArmadaApplication);
        open(true);
        // open(true) has just set VpnState.reconnectEnabled, so the splash container is expected
        // on screen.
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        // the splash plays, then shows the loaded interstitial; closing it leaves the splash
        AppHost.run(8000);
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        // openStarted picks up the AdActivity that the main screen launched, so that the test can
        // drive it as a separate activity.
        ActivityController<AdActivity> ad = AppHost.openStarted(main, AdActivity.class);
        AppHost.run(100);
        // While the ad is on top, activity.pendingCount is expected to hold exactly 1.
        assertEquals(1, activity.pendingCount.get());
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ad.get().isFinishing());
        AppHost.closeTop(ad, main);
        AppHost.run(1000);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        // The splash fragment must be removed from the fragment manager, not only hidden behind a
        // GONE container.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));

        Button connect = activity.findViewById(R.id.btn_connect);
        assertEquals(View.VISIBLE, connect.getVisibility());
        assertEquals(activity.getString(R.string.connect), connect.getText().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The navigation drawer menu must hold exactly five items.
        assertEquals(5, drawer.size());

        // registration stored a user and the servers; pick one and come back to the screen
        assertTrue(activity.prefs.getString("USER_NAME", "").startsWith("Nimbus_"));
        // commit() rather than apply() writes the value at once, so updateServerFlagIcon reads
        // "DE" on the next line.
        activity.prefs.edit().putString("SelectedServerCountryCode", "DE").commit();
        activity.updateServerFlagIcon();
        assertEquals(R.id.servers_menu_item, activity.optionsMenu.getItem(0).getItemId());
        // getCreatedFromResId compares the resource the menu icon was built from, so the check
        // does not depend on bitmap contents.
        assertEquals(R.drawable.de, shadowOf(activity.optionsMenu.getItem(0).getIcon()).getCreatedFromResId());

        // closed, the screen no longer hears from the state service
        assertTrue(AppHost.stateService.listeners.contains(activity));
        // close runs the rest of the activity lifecycle, during which the activity must unregister
        // itself.
        AppHost.close(main);
        assertFalse(AppHost.stateService.listeners.contains(activity));
    }
}
