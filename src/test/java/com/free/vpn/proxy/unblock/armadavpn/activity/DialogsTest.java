/*
 * Covers the dialogs of the main screen when it is started through the splash. These are the daily
 * tips dialog when the server asks for a newer build, and the exit dialog on the native library
 * error broadcast. It also covers connecting at start when that setting is on, and the drawer's
 * contact and FAQ items. setUp stores three ad clicks for today so the splash leaves without an
 * ad, and start opens the screen with the splash and runs 7500 ms until it has left.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.prefs.SharedPrefs;
import app.util.CommonUtils;
import com.albevo.common.activity.WebPagesActivity;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.google.android.material.navigation.NavigationView;
import java.text.SimpleDateFormat;
import java.util.Date;
import lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends MainScreenCase {

    @Before
    public void setUp() throws Exception {
        // three ad clicks earlier today: the splash leaves without an ad
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("armada_ad_click_count", 3)
                .putLong("armada_last_ad_click_date", System.currentTimeMillis()).commit();
    }

    /** A start with the splash, until it has left. */
    void start() throws Exception {
        open(true);
        AppHost.run(7500);
    }

    /**
     * Reads the text of a TextView inside the dialog; the cast fails if id names any other view.
     */
    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tipsOnceADayThenTheExitDialogOnTheLibraryError() throws Exception {
        // the server wants a build newer than 96, as it said at the last login already
        server.minBuild = 100;
        // The stored min_build of 100 stands for what the last login said, so the tips are due
        // even before the new login answers.
        RuntimeEnvironment.getApplication().getSharedPreferences("VPNSelfPrefs", 0).edit().putInt("min_build", 100).commit();
        start();
        // the tips, noted for today
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals(server.tips, text(tips, R.id.tv_tip));
        // The day is stored as a local yyyy-MM-dd date, so a second start on the same date finds
        // it and skips the tips.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_connection_click_day", ""));
        tips.findViewById(R.id.tv_cancel).performClick();
        AppHost.close(main);

        // started again the same day: no tips
        AppHost.stop(server);
        server = AppHost.start();
        server.minBuild = 100;
        start();
        // The latest dialog is still the first start's tips dialog, so the second start created no
        // dialog.
        assertSame(tips, ShadowDialog.getLatestDialog());

        // the daemon's native library failed to load: the exit dialog; exit opens the store page
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UnsatisfiedLinkErrorAction"));
        AppHost.run(100);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.txt_exit_app_alert), text(exit, R.id.tv_tip));
        exit.findViewById(R.id.tv_confirm).performClick();
        AppHost.run(200);
        // Confirming exit starts the store page for the app's package and finishes the activity.
        assertEquals("market://details?id=" + AppHost.PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectsAtStartWhenSetTo() throws Exception {
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putBoolean("connect_when_start_app", true).commit();
        start();
        // A pending consent request shows the connection began by itself at start.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());   // consent asked
    }

    @Test
    public void drawerContactComposesTheFeedbackMailAndFaqOpensItsPage() throws Exception {
        start();
        // Waits for USER_NAME because the feedback text includes it.
        assertTrue(AppHost.until(() -> activity.prefs.contains("USER_NAME")));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_contact, 0);
        // The started intent wraps the mail intent as EXTRA_INTENT, so the mail is read from
        // inside it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.common_feed_back_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.common_feed_back_text)));
        assertTrue(text.contains("User Id: " + activity.prefs.getString("USER_NAME", null)));
        assertTrue(text.contains("App Version: " + CommonUtils.getAppVersion(activity)));
        assertTrue(text.contains("Android SDK: " + Build.VERSION.SDK_INT));

        drawer.performIdentifierAction(R.id.nav_faq, 0);
        WebPagesActivity faq = AppHost.openStarted(main, WebPagesActivity.class).get();
        assertEquals("file:///android_asset/faq.html", shadowOf(faq.webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.drawer_faqs), faq.getTitle().toString());
    }
}
