package app.vpn.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnUtilsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void sessionExpiresAfterTwoHours() {
        assertFalse(VpnUtils.isSessionExpired(prefs));                 // no session yet
        VpnUtils.storeCurrentTime(prefs);
        assertFalse(VpnUtils.isSessionExpired(prefs));
        int now = (int) (System.currentTimeMillis() / 1000);
        prefs.edit().putInt("ARMADA_TIME", now - 7200).commit();
        assertFalse(VpnUtils.isSessionExpired(prefs));
        prefs.edit().putInt("ARMADA_TIME", now - 7202).commit();
        assertTrue(VpnUtils.isSessionExpired(prefs));
    }

    @Test
    public void regionRules() {
        Locale.setDefault(Locale.US);
        assertTrue(VpnUtils.isRegionAllowed(context, prefs));          // no country stored
        prefs.edit().putString("country", "ir").commit();
        assertTrue(VpnUtils.isRegionAllowed(context, prefs));          // case-sensitive list
        prefs.edit().putString("country", "IR").commit();
        assertFalse(VpnUtils.isRegionAllowed(context, prefs));
        context.getPackageManager()
                .setInstallerPackageName(context.getPackageName(), "com.android.vending");
        assertTrue(VpnUtils.isRegionAllowed(context, prefs));          // from the store
        prefs.edit().remove("country").commit();
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), null);
        Locale.setDefault(new Locale("fa", "IR"));
        assertFalse(VpnUtils.isRegionAllowed(context, prefs));
    }
}
