/*
 * Runs ConfigTask against a local AccountServer, then inspects ConfigStore's static cache and what
 * a fresh store reads. The primary URL is a closed port, so only the fallback answers. reload
 * resets ConfigStore's static flag and map before building a store from the bundled
 * release.ads.json asset.
 */
package app.netconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import accountserver.AccountServer;
import app.ads.ConfigStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {
    final Context context = RuntimeEnvironment.getApplication();
    final AccountServer server = new AccountServer(AccountServer.KEY, AccountServer.IV, AccountServer.PASSPHRASE);

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the key varies between tests; the rest of the request is fixed.
     */
    ConfigRequest request(String key) throws Exception {
        ConfigRequest req = new ConfigRequest();
        req.primaryUrl = "http://127.0.0.1:1/a/v11/ac";                 // down: the fallback answers
        req.fallbackUrl = server.start(0) + "/a/v11/ac";
        req.aesKey = key;
        req.aesIv = AccountServer.IV;
        req.name = "Nimbus_a1";
        req.appVersion = "2.1.0";
        req.packageName = context.getPackageName();
        return req;
    }

    ConfigStore reload() throws Exception {
        ConfigStore.loaded = false;
        ConfigStore.cache.clear();
        return new ConfigStore(context, "release.ads.json");
    }

    @Test
    public void fetchedConfigIsParsedCachedAndReadBack() throws Exception {
        reload();
        ConfigTask task = new ConfigTask(context, "release.ads.json", request(AccountServer.KEY));
        // shutdown lets the submitted fetch finish, and awaitTermination waits up to 30 seconds
        // for it; a timeout fails the assert.
        task.executor.shutdown();
        assertTrue(task.executor.awaitTermination(30, TimeUnit.SECONDS));
        assertEquals("srv_splash", ConfigStore.cache.get("s1"));
        assertArrayEquals(new String[]{"srv_main"}, (String[]) ConfigStore.cache.get("layout"));
        assertEquals("srv-main-fresh-id", ConfigStore.cache.get("fresh_srv_main"));
        assertEquals(false, ConfigStore.cache.get("c4"));
        // reload empties the static map first, so the new store rebuilt this value from what the
        // task saved.
        assertEquals("srv-main-id", reload().getValue("srv_main"));     // from the cache, not the asset
    }

    @Test
    public void undecryptableRequestLeavesTheBundledConfig() throws Exception {
        reload();
        // The server cannot decrypt a request sealed with a key it does not share.
        ConfigTask task = new ConfigTask(context, "release.ads.json", request("0123456789abcdef"));
        task.executor.shutdown();
        assertTrue(task.executor.awaitTermination(30, TimeUnit.SECONDS));
        // Exactly one request reached the fallback, and the asset's own value is left in place.
        assertEquals(1, server.requests.get());
        assertEquals("s_splash", reload().getValue("s1"));
    }
}
