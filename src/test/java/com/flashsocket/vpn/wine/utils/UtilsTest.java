package com.flashsocket.vpn.wine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);

    @Test
    public void randomBoundsAreInclusive() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            seen.add(Utils.randomInt(1, 3));
            seen.add(Utils.randomInRange(-1, 1));
        }
        assertEquals(new HashSet<>(Arrays.asList(-1, 0, 1, 2, 3)), seen);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5Hex("abc"));
    }

    @Test
    public void serverSettingsDriveTheChecks() throws Exception {
        assertFalse(Utils.isBuildBelowMinimum(prefs, 96));          // nothing stored: no minimum
        assertFalse(Utils.isIranCountry(prefs));
        Utils.saveServerConfig(prefs, new JSONObject("{\"lifetime\": 45, \"TIPS_MSG\": \"update\", \"iron_flag\": 1, \"min_build\": 97}"));
        assertEquals("45", prefs.getString("lifetime", null));
        assertEquals("update", prefs.getString("TIPS_MSG", null));
        assertEquals(1, prefs.getInt("iron_flag", 0));
        assertTrue(Utils.isBuildBelowMinimum(prefs, 96));
        assertFalse(Utils.isBuildBelowMinimum(prefs, 97));
        Utils.saveServerConfig(prefs, new JSONObject("{\"min_build\": 90}"));   // the rest stays
        assertFalse(Utils.isBuildBelowMinimum(prefs, 96));
        assertEquals("45", prefs.getString("lifetime", null));
        prefs.edit().putString("country", "IR").apply();
        assertTrue(Utils.isIranCountry(prefs));
    }

    @Test
    public void filteredAppsAndCaImport() {
        Utils.addFilteredApp("org.a", context);
        Utils.addFilteredApp("org.b", context);
        Utils.addFilteredApp("org.a", context);
        Utils.removeFilteredApp("org.c", context);
        assertEquals("org.a org.b", PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_NEW_APP_PROXY", null));
        Utils.removeFilteredApp("org.a", context);
        Utils.removeFilteredApp("org.b", context);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("FILTER_NEW_APP_PROXY", null));

        Utils.importCaCertificates(prefs, context.getAssets());
        Map<String, ?> all = prefs.getAll();
        assertEquals(1, all.size());
        String alias = all.keySet().iterator().next();
        assertTrue(alias, alias.matches("local:[0-9a-f]{40}"));
        assertTrue(((String) all.get(alias)).startsWith("MII"));               // Base64 DER
    }
}
