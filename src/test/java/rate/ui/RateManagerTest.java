/*
 * Takes RateManager.shouldShowRateDialog through each of its rules with the settings in
 * android_rate_pref_file. It returns false when no instance exists, and also for connect count 4
 * unless forceShow is set. Count 3 returns true, while excluding the running SDK version or
 * setting the agree flag to false turns it back to false.
 */
package rate.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Test
    public void showDialogRules() {
        // Clearing the static singleton makes the first check run with no instance at all.
        RateManager.instance = null;
        assertFalse(RateManager.shouldShowRateDialog());
        RateManager manager = RateManager.getInstance(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = manager.appContext
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // only the exact connect count shows it
        prefs.edit().putInt("android_rate_connect_count", 4).commit();
        assertFalse(RateManager.shouldShowRateDialog());
        manager.forceShow = true;
        // forceShow overrides a connect count that would otherwise not show the dialog.
        assertTrue(RateManager.shouldShowRateDialog());
        manager.forceShow = false;
        prefs.edit().putInt("android_rate_connect_count", 3).commit();
        assertTrue(RateManager.shouldShowRateDialog());
        manager.excludedSdkVersions = new int[]{Build.VERSION.SDK_INT};
        assertFalse(RateManager.shouldShowRateDialog());
        // The exclusion list is emptied again, so the last false comes from the agree flag alone.
        manager.excludedSdkVersions = new int[]{};
        prefs.edit().putBoolean("android_rate_is_agree_show_dialog", false).commit();
        assertFalse(RateManager.shouldShowRateDialog());
    }
}
