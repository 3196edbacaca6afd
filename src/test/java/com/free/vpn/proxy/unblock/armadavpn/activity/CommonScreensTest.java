/*
 * Checks the screens outside the main flow. Settings switches must persist into the preferences
 * the app reads, and the about button must open the about screen. The share screen must show its
 * QR code and send the store link, and the web screen must load a bundled asset with JavaScript on
 * or off according to the intent extras. Each test builds its activity with Robolectric and
 * follows the intents it starts through the shadow's next started activity.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.common.activity.WebPagesActivity;
import com.free.vpn.proxy.unblock.armadavpn.R;

import app.prefs.SharedPrefs;
import app.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    @Test
    public void settingsWriteWhatTheAppReadsAndOpenAbout() {
        // Clears the static CommonUtils.application left behind by an earlier test in the same
        // JVM.
        CommonUtils.application = null;
        ArmadaSettingsActivity activity = Robolectric.buildActivity(ArmadaSettingsActivity.class).setup().get();
        assertTrue(activity.notificationSwitch.isChecked());            // defaults
        assertFalse(activity.connectOnStartSwitch.isChecked());
        // Each click toggles its switch and writes the preference: notification goes from true to
        // false, connect-on-start from false to true.
        activity.notificationSwitch.performClick();
        activity.connectOnStartSwitch.performClick();
        SharedPreferences prefs = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences();
        assertFalse(prefs.getBoolean("open_notification", true));
        assertTrue(prefs.getBoolean("connect_when_start_app", false));
        // shown as stored next time
        activity = Robolectric.buildActivity(ArmadaSettingsActivity.class).setup().get();
        assertFalse(activity.notificationSwitch.isChecked());
        assertTrue(activity.connectOnStartSwitch.isChecked());

        activity.findViewById(R.id.about_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArmadaAboutActivity.class.getName(), next.getComponent().getClassName());
        // The about screen is built from the captured intent, so it starts exactly as the settings
        // screen asked.
        ArmadaAboutActivity about = Robolectric.buildActivity(ArmadaAboutActivity.class, next).setup().get();
        assertEquals("Free VPN Proxy", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 2.1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    @Test
    public void shareButtonSharesTheStoreLink() {
        ArmadaShareActivity activity = Robolectric.buildActivity(ArmadaShareActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.share_qr_code);
        // Using dpToPx for 240 dp keeps the width check independent of screen density.
        assertEquals(CommonUtils.dpToPx(activity, 240), qr.getLayoutParams().width);
        assertEquals(R.drawable.share_qr_code, shadowOf(qr.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store page for the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.free.vpn.proxy.unblock.armadavpn",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webScreenLoadsTheAssetFaq() throws Exception {
        // as MainActivity's FAQ item starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPagesActivity.class)
                .putExtra("url", "file:///android_asset/faq.html").putExtra("jsEnabled", true).putExtra("label", "FAQ");
        WebPagesActivity activity = Robolectric.buildActivity(WebPagesActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/faq.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("FAQ", activity.getTitle().toString());
        activity.getAssets().open("faq.html").close();                  // the page is there

        // Without the jsEnabled extra, JavaScript stays disabled, so false is the default.
        activity = Robolectric.buildActivity(WebPagesActivity.class,
                new Intent().putExtra("url", "file:///android_asset/faq.html")).setup().get();
        assertFalse(activity.webView.getSettings().getJavaScriptEnabled());
    }
}
