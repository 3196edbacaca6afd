/*
 * Tests the per-app proxy filter screen. Fake apps are installed into Robolectric's package
 * manager, and one of them is marked in advance as excluded through the FILTER_NEW_APP_PROXY
 * preference. The activity loads the apps while the test polls until the loading view is gone.
 * Clicks on the two grids then move apps between the proxied and unproxied lists. The test checks
 * both lists, their count labels, the package list in preferences and the two counters.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.shared.app.model.AppInfo;

import app.prefs.SharedPrefs;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ProxyFilterActivityTest {

    /**
     * Registers a package with an activity that carries an ACTION_MAIN and CATEGORY_LAUNCHER
     * filter, so that it shows up as a launchable app. The INTERNET permission is requested only
     * when internet is true, and the test expects apps without it to appear in neither list.
     */
    static void install(String pkg, String label, boolean internet) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        if (internet) info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Joins the list's toString with the count label's text, giving for example "[Mail, Web] 2
     * Apps", so that one assertEquals checks a list and its label together.
     */
    static String names(List<AppInfo> apps, View count) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) names.add(app.getAppName());
        return names + " " + ((android.widget.TextView) count).getText();
    }

    @Test
    public void movesAppsBetweenTheLists() throws Exception {
        // The static CommonUtils.application is reset here, as in PingWorkerTest, so that this
        // test does not depend on what an earlier test left in it.
        CommonUtils.application = null;
        install("org.example.web", "Web", true);
        install("org.example.notes", "Notes", false);                   // no INTERNET: not listed
        install("org.example.chat", "Chat", true);
        install("org.example.mail", "Mail", true);
        SharedPreferences prefs = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences();
        // Chat starts out excluded from the VPN, so it must be listed on the unproxied side.
        prefs.edit().putString("FILTER_NEW_APP_PROXY", "org.example.chat").apply();

        ProxyFilterActivity activity = Robolectric.buildActivity(ProxyFilterActivity.class).setup().get();
        // Polls at most 200 times with 20 ms sleeps, about 4 s in total, and idles the main looper
        // each round so that results posted back by the loader are delivered.
        for (int i = 0; i < 200 && activity.loadingView.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // sorted by name, this app left out; each count beside its own list
        assertEquals("[Mail, Web] 2 Apps", names(activity.proxiedApps, activity.proxiedCountView));
        assertEquals("[Chat] 1 Apps", names(activity.unproxiedApps, activity.unproxiedCountView));
        // The adapter backing the proxied grid must report the same two entries as proxiedApps.
        assertEquals(2, activity.proxiedAdapter.getCount());

        // Position 1 of the sorted [Mail, Web] is Web. Afterwards the preference holds the
        // excluded packages separated by spaces, in the order chat then web.
        activity.proxiedGrid.performItemClick(null, 1, 1);              // Web leaves the VPN
        assertEquals("[Mail] 1 Apps", names(activity.proxiedApps, activity.proxiedCountView));
        assertEquals("[Chat, Web] 2 Apps", names(activity.unproxiedApps, activity.unproxiedCountView));
        assertEquals("org.example.chat org.example.web", prefs.getString("FILTER_NEW_APP_PROXY", ""));
        // After this move, unProxyAppCounter equals 2, the size of the unproxied list.
        assertEquals(2, prefs.getInt("unProxyAppCounter", 0));

        // Position 0 of [Chat, Web] is Chat. It is re-sorted into the proxied list, and its
        // package is dropped from the preference, which leaves only org.example.web.
        activity.unproxiedGrid.performItemClick(null, 0, 0);            // Chat comes back on top
        assertEquals("[Chat, Mail] 2 Apps", names(activity.proxiedApps, activity.proxiedCountView));
        assertEquals("org.example.web", prefs.getString("FILTER_NEW_APP_PROXY", ""));
        // After this move, proxyAppCounter equals 2, the size of the proxied list.
        assertEquals(2, prefs.getInt("proxyAppCounter", 0));
    }
}
