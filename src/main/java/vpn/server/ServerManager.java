/*
 * Keeps the app-wide, static server list: updateServers stores a fetched JSON list in ServerCache,
 * parses it into pendingServers and marks it changed, then announces it by local broadcast and to
 * registered listeners. getServers hands out the pending list while it is marked changed,
 * otherwise the cached servers list, and reparses the cached JSON when neither applies.
 * parseServers turns JSON into Server objects, sorts them by count, prepends a synthetic
 * auto-select entry with sid "0001" and restores selectedServer from the saved sid, which
 * pickServer then prefers over any lookup.
 */
package vpn.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.vpn.network.ServerCache;

import com.flashsocket.vpn.wine.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {

    public static final String[] SERVER_IPS = {"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4"};

    /**
     * Index of the last random pick in pickRandomServer, kept so the next pick differs from it.
     */
    public static int selectedIndex = 0;

    /**
     * Both lists are replaced by newly filled ones, never changed in place, so a list already
     * handed out stays whole.
     */
    public static volatile List<Server> servers = new ArrayList<>();
    public static volatile List<Server> pendingServers = new ArrayList<>();
    /**
     * Set by updateServers and cleared only when getServers reparses; while it is set and
     * pendingServers is non-empty, getServers keeps returning pendingServers.
     */
    public static boolean serversChanged = false;

    public static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public static final Lock readLock = rwLock.readLock();
    public static final Lock writeLock = rwLock.writeLock();

    public static final HashSet<ServerListListener> listeners = new HashSet<>();
    /**
     * Restored by parseServers from the saved sid and returned first by pickServer, so it
     * overrides the sid passed there.
     */
    public static Server selectedServer = null;

    /**
     * Reparsing happens under the read lock so it cannot overlap updateServers writing the cache;
     * the new list replaces servers and clears serversChanged.
     */
    public static List<Server> getServers(final Context ctx, final SharedPreferences prefs) {
        if (pendingServers != null && pendingServers.size() > 0) {
            if (serversChanged) return pendingServers;
        }

        if (servers != null && servers.size() > 0 && !serversChanged) return servers;

        final List<Server> parsed = new ArrayList<>();
        readLock.lock();
        try {
            final JSONArray vpnListResponse = ServerCache.getInstance(ctx).getArray("vpnListKey");
            parseServers(parsed, vpnListResponse, prefs);
            servers = parsed;
            serversChanged = false;
            return parsed;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The draw must stay within the four entries of SERVER_IPS, or the lookup throws.
     */
    public static String randomServerIp() {
        int index = Utils.randomInt(0, 3);
        return SERVER_IPS[index];
    }

    /**
     * The broadcast and listener calls run after the write lock is released; an exception from one
     * listener stops the remaining listeners from being called.
     */
    public static void updateServers(final Context ctx, final JSONArray vpnListResponse, final SharedPreferences prefs) {
        final List<Server> parsed = new ArrayList<>();
        writeLock.lock();
        try {
            ServerCache.getInstance(ctx).putArray("vpnListKey", vpnListResponse);
            parseServers(parsed, vpnListResponse, prefs);
            pendingServers = parsed;
            serversChanged = true;
        } finally {
            writeLock.unlock();
        }

        final Intent intent = new Intent("SERVER_LIST_SET_ACTION");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

        try {
            for (ServerListListener l : listeners) {
                l.onServersChanged();
            }
        } catch (Exception e) {
            // a failing listener must not break the update
        }
    }

    /**
     * A null sid throws. A sid found in the list returns that entry; an unknown sid falls back to
     * index 1, the first entry after the auto-select one, which after sorting has the lowest
     * count.
     */
    public static Server pickServer(final Context ctx, final String sid,
                                    final SharedPreferences prefs) {
        if (selectedServer != null) {
            return selectedServer;
        }

        final List<Server> serversList = getServers(ctx, prefs);

        if (serversList.size() == 0) {
            return null;
        }

        // sid "0001" is the auto-select entry
        if (sid.equals("0001")) {
            return pickRandomServer(serversList);
        } else {
            Server server = null;

            for (Server entry : serversList) {
                if (sid.equals(entry.getSid())) {
                    server = entry;
                    break;
                }
            }

            if (server == null && serversList.size() >= 2) {
                return serversList.get(1);
            }

            return server;
        }
    }

    public interface ServerListListener {
        void onServersChanged();
    }

    /**
     * A null source leaves target empty, so callers get an empty list and pickServer returns null.
     * An entry missing any of ip, ci, co, con, sid, c or st is skipped whole; a missing p only
     * falls back to port 500.
     */
    public static void parseServers(List<Server> target, final JSONArray source,
                                    final SharedPreferences prefs) {
        if (source == null) {
            return;
        }

        final String selectedServerSid = prefs.getString("SelectedServerSid", "0001");

        for (int i = 0; i < source.length(); i++) {
            try {
                final JSONObject jsonObject = source.getJSONObject(i);
                final Server server = new Server();
                // -Darmada.vpn.host points every listed server at that host (runs on this machine)
                server.setIp(System.getProperty("armada.vpn.host", jsonObject.getString("ip")));
                server.setCityName(jsonObject.getString("ci"));
                server.setCountryCode(jsonObject.getString("co"));
                server.setCountryName(jsonObject.getString("con"));
                server.setSid(jsonObject.getString("sid"));
                server.setCount(jsonObject.getInt("c"));
                int status = jsonObject.getInt("st");
                boolean vip = (status == 1);
                server.setVip(vip);
                try {
                    int customPort = jsonObject.getInt("p");
                    server.setPort(customPort);
                } catch (JSONException e) {
                    server.setPort(500);
                }
                target.add(server);

                // When several entries share the saved sid, the last one parsed wins; if none
                // matches, selectedServer keeps its previous value.
                if (selectedServerSid.equals(server.getSid())) {
                    selectedServer = server;
                }
            } catch (JSONException e) {
                // malformed entries are skipped
            }
        }

        // The saved auto-select sid means no fixed choice, so any earlier selection is dropped.
        if (selectedServerSid.equals("0001")) {
            selectedServer = null;
        }

        try {
            Collections.sort(target);
        } catch (Exception e) {
            // keep the unsorted order
        }

        // the auto-select entry always comes first
        target.add(0, pickRandomServer(target));
    }

    public static Server defaultServer() {
        final Server server = new Server();
        server.setIp(randomServerIp());
        applyAutoSelect(server);
        server.setPort(443);
        return server;
    }

    /**
     * Sid "0001" is what pickServer and parseServers treat as auto-select, and "default_flag"
     * makes saveSelectedServer store only the country name.
     */
    public static void applyAutoSelect(final Server server) {
        server.setCityName("Faster server");
        server.setCountryCode("default_flag");
        server.setCountryName("Auto Select");
        server.setSid("0001");
        server.setCount(0);
        server.setVip(false);
    }

    /**
     * Needs more than two entries. Example: with 10 entries the real count is 4 and the free count
     * 3, so the draw is asked for between 1 and 3; if it equals the last selectedIndex, 1 becomes
     * 2 and any other value drops by one. The chosen server's ip and port are copied into a fresh
     * auto-select entry; otherwise defaultServer is returned.
     */
    public static Server pickRandomServer(final List<Server> servers) {
        Server result = null;

        if (servers != null && servers.size() > 2) {
            final int realServersCount = Math.min(servers.size(), 4);
            final int freeServersCount = realServersCount - 1;

            final int lastSelectedIndex = selectedIndex;

            int nextIndex = Utils.randomInt(1, freeServersCount);

            if (nextIndex != lastSelectedIndex) {
                selectedIndex = nextIndex;
            } else if (nextIndex == 1) {
                selectedIndex = 2;
            } else {
                selectedIndex = nextIndex - 1;
            }
            try {
                result = servers.get(selectedIndex);
            } catch (IndexOutOfBoundsException e) {
                if (servers.size() > 2) {
                    result = servers.get(1);
                }
            }
        }

        if (result == null) {
            return defaultServer();
        } else {
            final Server server = new Server();
            server.setIp(result.getIp());
            applyAutoSelect(server);
            server.setPort(result.getPort());
            return server;
        }
    }
}
