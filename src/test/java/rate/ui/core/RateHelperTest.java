/*
 * Checks that RateHelper.onRateAccepted falls back to the Play Store web page. Only a browser
 * entry resolves the https details URL. checkActivities(true) makes Robolectric fail an intent
 * that nothing resolves, as on a device without the store app. The next started activity must be
 * the web URL for this package.
 */
package rate.ui.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    @Test
    public void fallsBackToWebPageWithoutStoreApp() {
        Application app = RuntimeEnvironment.getApplication();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With this on, starting an activity that no package resolves fails instead of being
        // recorded silently.
        shadowOf(app).checkActivities(true);
        RateHelper.onRateAccepted(app);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
