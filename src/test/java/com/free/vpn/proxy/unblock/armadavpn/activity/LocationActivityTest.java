/*
 * Tests the server list screen. It checks the order, flags, signal icons and full badge of the
 * rows, and which server a tap stores. It also checks that servers are pinged only when no result
 * is saved, and that a sync reloads the list through a local account server. reset clears the
 * static caches and listeners that outlive an activity, then seeds ServerManager with LIST, so
 * each test starts from the same four servers. Rows are read after forcing a layout, since a
 * RecyclerView binds view holders only when laid out.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.free.vpn.proxy.unblock.armadavpn.R;
import com.free.vpn.proxy.unblock.armadavpn.adapter.LocationAdapter.LocationViewHolder;
import com.google.gson.Gson;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import com.tunnel.vpn.client.app.lib.ping.PingResult;

import accountserver.AccountServer;
import app.prefs.SharedPrefs;
import app.util.CommonUtils;
import app.vpn.network.ServerCache;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import vpn.server.Server;
import vpn.server.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    // listed by load: auto entry, 2, 4, 5, 3 (full)
    static final String LIST = "[{ip: '127.0.0.2', ci: 'Berlin', co: 'DE', con: 'Germany', sid: '2', c: 5, st: 0},"
            + " {ip: '127.0.0.3', ci: 'Dallas', co: 'US', con: 'USA', sid: '3', c: 300, st: 0},"
            + " {ip: '127.0.0.4', ci: 'Osaka', co: 'JP', con: 'Japan', sid: '4', c: 7, st: 0},"
            + " {ip: '127.0.0.5', ci: 'Nowhere', co: 'QQ', con: 'Elsewhere', sid: '5', c: 9, st: 0}]";
    /**
     * A saved ping result for sids 2 and 4 only; sids 3 and 5 have none.
     */
    static final String PINGS = "{entries: [{sid: '2', pingTime: 500}, {sid: '4', pingTime: 900}]}";
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);

    @Before
    public void reset() throws Exception {
        CommonUtils.application = null;
        ServerCache.instance = null;
        ServerManager.pendingServers.clear();
        ServerManager.selectedServer = null;
        PingManager.PingHolder.INSTANCE.listeners.clear();
        ServerManager.updateServers(context, new JSONArray(LIST), prefs);
    }

    /**
     * Measures and lays out the list at 480 × 2000 px so the row at position is bound; without a
     * layout the lookup returns null.
     */
    static LocationViewHolder row(LocationActivity activity, int position) {
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 480, 2000);
        return (LocationViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * The resource id the drawable was created from, so icons can be compared with R.drawable
     * values.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    String lastPing() {
        return SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_ping", "");
    }

    @Test
    public void listsServersAndSavesTheTappedOne() {
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_ping", PINGS).apply();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        List<Server> list = activity.adapter.servers;
        assertEquals(5, activity.adapter.getItemCount());
        // Position 1 is Berlin, sid 2, with its 500 ms ping from PINGS.
        assertEquals(500, list.get(1).getPingTime());                   // saved pings applied
        assertEquals(R.drawable.flag_default, icon(row(activity, 0).flagIcon));   // auto entry
        assertEquals(R.drawable.ic_signal_good, icon(row(activity, 0).signalIcon));
        assertEquals(R.drawable.de, icon(row(activity, 1).flagIcon));
        // Berlin's 500 ms shows the middle signal and Osaka's 900 ms the weak one, while Nowhere,
        // with no saved ping, shows the good one.
        assertEquals(R.drawable.ic_signal_middle, icon(row(activity, 1).signalIcon));
        assertEquals(R.drawable.ic_signal_weak, icon(row(activity, 2).signalIcon));
        assertEquals(R.drawable.flag_default, icon(row(activity, 3).flagIcon));   // unknown code
        assertEquals(R.drawable.ic_signal_good, icon(row(activity, 3).signalIcon));
        assertEquals(View.VISIBLE, row(activity, 4).fullBadge.getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 4).signalIcon.getVisibility());

        // a full server falls back to the auto entry, which clears selectedServer
        ServerManager.selectedServer = list.get(2);
        row(activity, 4).itemView.performClick();
        assertEquals("0001", prefs.getString("SelectedServerSid", null));
        assertNull(ServerManager.selectedServer);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        row(activity, 2).itemView.performClick();
        // The stored name is the country, " - ", then the city, with the values of row 2, Osaka.
        assertEquals("Japan - Osaka", prefs.getString("SelectedServerName", null));
        assertSame(list.get(2), ServerManager.selectedServer);
    }

    @Test
    public void pingsTheListedServersWhenNothingIsSaved() throws Exception {
        // Every ping is set to 5000 ms so the values read later can only come from new pings.
        for (Server s : ServerManager.getServers(context, prefs)) s.setPingTime(5000);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Polls for up to 100 × 50 ms = 5 s until the ping result has been saved.
        for (int i = 0; i < 100 && lastPing().isEmpty(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();                        // listeners are told
        PingResult saved = new Gson().fromJson(lastPing(), PingResult.class);
        assertEquals(4, saved.entries.size());                          // not the auto entry
        assertEquals("4", saved.entries.get(1).sid);
        // The servers are local addresses, so each measured ping must stay within 280 ms.
        for (PingResult.Entry e : saved.entries) assertTrue(e.sid + " " + e.pingTime, e.pingTime <= 280);
        // Entry 1 is sid 4, Osaka, which is position 2 of the screen's list.
        assertEquals(saved.entries.get(1).pingTime, activity.locations.get(2).getPingTime());
        assertEquals(R.drawable.ic_signal_good, icon(row(activity, 2).signalIcon));

        // last_ping is now saved, so this screen does not ping, and after its destroy only one
        // listener is left registered.
        Robolectric.buildActivity(LocationActivity.class).setup().destroy();   // saved: no ping
        assertEquals(1, PingManager.PingHolder.INSTANCE.listeners.size());
    }

    @Test
    public void syncReloadsThroughTheAccountServer() throws Exception {
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_ping", PINGS).apply();
        // The device id fixes the registered name, which is checked below as Nimbus_a1b2c3.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AccountServer server = new AccountServer(AccountServer.KEY, AccountServer.IV, AccountServer.PASSPHRASE);
        // Points the account URL and its backups at the local server; finally clears both
        // properties again.
        System.setProperty("armada.account.url", server.start(0));
        System.setProperty("armada.account.backups", server.url());
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities with no transport make the network count as not connected.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        try {
            activity.swipeRefresh.setRefreshing(true);                  // pulled with no network
            activity.refreshLocations();
            assertEquals("Network not connected", ShadowToast.getTextOfLatestToast());
            // The refresh indicator stays on for 999 ms and goes off at 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertTrue(activity.swipeRefresh.isRefreshing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertFalse(activity.swipeRefresh.isRefreshing());

            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Zeroing lastRefreshTime lets the first sync through; the second click comes within
            // 1800 ms and is ignored, so the server sees exactly one request.
            LocationActivity.lastRefreshTime = 0;
            shadowOf(activity).clickMenuItem(R.id.action_sync);         // no account yet: registers
            shadowOf(activity).clickMenuItem(R.id.action_sync);         // within 1800 ms: ignored
            for (int i = 0; i < 200 && activity.swipeRefresh.isRefreshing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(activity.swipeRefresh.isRefreshing());
            assertEquals(1, server.requests.get());
            assertEquals("Nimbus_a1b2c3", prefs.getString("USER_NAME", null));
            // The reloaded list has 6 entries, with sid 1003 in position 1 right after the auto
            // entry.
            assertEquals(6, activity.adapter.getItemCount());
            assertEquals("1003", activity.adapter.servers.get(1).getSid());
        } finally {
            server.stop();
            System.clearProperty("armada.account.url");
            System.clearProperty("armada.account.backups");
        }
    }
}
