/*
 * Checks that ProfileLoader.loadProfile builds a VpnConfig from preferences and the ServerManager
 * list. When sid 4 is saved, the profile carries that server's address and port, the stored
 * username with the password from AccountServer.pwd, a local CA reference, MTU 1280 for country
 * IQ, and the filtered app in SELECTED_APPS_DISABLE mode. When the auto sid 0001 is saved and no
 * country is set, the server is one of the random auto-select candidates and the MTU is 1360.
 */
package lib.client.core.base.common.vpn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import accountserver.AccountServer;

import com.flashsocket.vpn.wine.utils.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.server.ServerManager;
import vpn.server.ServerManagerTest;
import vpn.server.VpnConfig;

@RunWith(RobolectricTestRunner.class)
public class ProfileLoaderTest {
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);

    @Test
    public void chosenAndAutoSelectProfiles() throws Exception {
        // commit() writes the values at once, so both updateServers and loadProfile read them.
        prefs.edit().putString("SelectedServerSid", "4").putString("USER_NAME", "Nimbus_a1")
                .putInt("CA_FLAG_1", 1).putString("country", "IQ").commit();
        // An app added to the filter must show up in selectedApps, and the app mode must disable
        // the VPN for the apps listed.
        Utils.addFilteredApp("org.a", context);
        ServerManager.updateServers(context, new JSONArray(ServerManagerTest.LIST), prefs);
        VpnConfig cfg = ProfileLoader.loadProfile(context, prefs);
        assertEquals("127.0.0.4", cfg.serverIp);
        assertEquals(4500, cfg.port);
        assertEquals("Nimbus_a1", cfg.username);
        assertEquals(AccountServer.pwd("Nimbus_a1"), cfg.password);    // what the account was registered with
        assertEquals("local:359a209748dbda8a61296d1f338f64c9cb590a1c", cfg.caCertificate);
        assertEquals(1280, (int) cfg.mtu);
        assertEquals(VpnConfig.AppMode.SELECTED_APPS_DISABLE, cfg.appMode);
        assertEquals(Collections.singletonList("org.a"), cfg.selectedApps);

        // Removing country brings the MTU back to the default of 1360, which ServerManagerTest
        // also shows.
        prefs.edit().putString("SelectedServerSid", "0001").remove("country").commit();
        ServerManager.updateServers(context, new JSONArray(ServerManagerTest.LIST), prefs);
        cfg = ProfileLoader.loadProfile(context, prefs);
        // The auto pick takes index 1 to 3 of the list sorted as 0001, 3, 4, 2, 5, so the address
        // must be that of sid 3, 4 or 2.
        assertTrue(Arrays.asList("127.0.0.3", "127.0.0.4", "127.0.0.2").contains(cfg.serverIp));
        assertEquals("Auto Select", cfg.serverName);
        assertEquals(1360, (int) cfg.mtu);
    }
}
