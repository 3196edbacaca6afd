/*
 * Runs AccountApi against two local AccountServer instances, a primary and a backup, keyed with
 * the placeholder cipher settings from CommonUtils.createServerConfig. Setup points system
 * properties at both servers, fixes ANDROID_ID and empties ServerManager's static state; teardown
 * stops the servers and drops the properties. One test follows register then login and checks the
 * settings they store. The other shows which failures fall through to the backup.
 */
package app.allezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import accountserver.AccountServer;
import app.config.ServerConfig;
import app.util.CommonUtils;

import com.flashsocket.vpn.wine.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.server.Server;
import vpn.server.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    /**
     * The same file AccountApi writes, as the reads after each call show.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
    final ServerConfig placeholders = CommonUtils.createServerConfig();
    final AccountServer server = new AccountServer(placeholders.cipherKey, placeholders.cipherIv, placeholders.passphrase);
    /**
     * Shares the primary's keys, so either server can answer a request.
     */
    final AccountServer backup = new AccountServer(placeholders.cipherKey, placeholders.cipherIv, placeholders.passphrase);

    @Before
    public void start() throws Exception {
        // Port 0 lets each server take a free port, and start returns the base URL.
        System.setProperty("armada.account.url", server.start(0));
        System.setProperty("armada.account.backups", backup.start(0));
        // A fixed ANDROID_ID makes the registered name predictable.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // These statics outlive a test, so stale servers or a stale selection would skew the list
        // checks.
        ServerManager.servers.clear();
        ServerManager.pendingServers.clear();
        ServerManager.selectedServer = null;
    }

    @After
    public void stop() {
        server.stop();
        backup.stop();
        System.clearProperty("armada.account.url");
        System.clearProperty("armada.account.backups");
    }

    @Test
    public void registerThenLogin() {
        ServerConfig config = CommonUtils.createServerConfig();
        AccountApi api = new AccountApi();
        assertTrue(api.registerWithFallback(context, prefs, config));
        String name = prefs.getString("USER_NAME", null);
        assertEquals("Nimbus_a1b2c3", name);
        assertTrue(server.users.containsKey(name));
        // The primary answered, so the backup was never asked.
        assertEquals(0, backup.requests.get());

        // by load, fronted by the auto-select entry: a copy of the 2nd to 4th least loaded
        // (picked from indices 1..3 before it is inserted)
        List<Server> list = ServerManager.getServers(context, prefs);
        List<String> sids = new ArrayList<>();
        for (Server s : list) sids.add(s.getSid());
        // Before insertion, indices 1 to 3 held 1005, 1004 and 1002; the copy must carry one of
        // the three ips checked next.
        assertEquals(Arrays.asList("0001", "1003", "1005", "1004", "1002", "1006"), sids);
        assertTrue(Arrays.asList("127.0.0.5", "127.0.0.4", "127.0.0.2").contains(list.get(0).getIp()));
        assertEquals(500, list.get(1).getPort());                      // no "p"
        assertTrue(list.get(3).isVip());
        // the sc settings, country and CA flag
        assertEquals("30", prefs.getString("lifetime", null));
        assertEquals(server.tips, prefs.getString("TIPS_MSG", null));
        assertFalse(SessionStore.isIronEnabled(prefs));
        assertTrue(Utils.isBuildBelowMinimum(prefs, 89));
        assertEquals("US", prefs.getString("country", null));
        assertEquals(1, prefs.getInt("CA_FLAG_1", 0));

        // Changing the fake server between calls shows that login rewrites the country and the
        // iron flag.
        server.country = "DE";
        server.ironFlag = 1;
        assertTrue(api.loginWithFallback(context, prefs, name, config));
        assertEquals("DE", prefs.getString("country", null));
        assertTrue(SessionStore.isIronEnabled(prefs));
        assertEquals(0, backup.requests.get());
    }

    @Test
    public void refusedRequestsTryTheBackup() {
        AccountApi api = new AccountApi();
        ServerConfig config = CommonUtils.createServerConfig();
        assertFalse(api.loginWithFallback(context, prefs, "Nimbus_unknown", config));   // never registered
        // A refused login is tried once on the primary and once on the backup.
        assertEquals(1, server.requests.get());
        assertEquals(1, backup.requests.get());

        config.passphrase = "another";                                  // bad sign
        assertFalse(api.registerWithFallback(context, prefs, config));
        config = CommonUtils.createServerConfig();
        config.cipherKey = "0123456789abcdef";                           // undecryptable
        assertFalse(api.registerWithFallback(context, prefs, config));
        // Neither the bad-sign nor the undecryptable registration leaves a user on either server
        // or a USER_NAME in prefs.
        assertTrue(server.users.isEmpty() && backup.users.isEmpty());
        assertNull(prefs.getString("USER_NAME", null));

        config = CommonUtils.createServerConfig();
        // With the primary unreachable, the backup takes the registration and holds the new user.
        config.baseUrl = "http://127.0.0.1:1";                           // down
        assertTrue(api.registerWithFallback(context, prefs, config));
        assertTrue(backup.users.containsKey(prefs.getString("USER_NAME", null)));
    }
}
