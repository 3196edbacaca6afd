/*
 * Runs server ping rounds and tells listeners on the main thread, used as one instance through
 * PingHolder. startPing and onServersChanged queue a round on the single executor, while
 * PingWorker calls pingServers directly on its own thread, outside that executor. Each round sets
 * ping times on the Server objects it gets, stores the results as JSON under last_ping in
 * SharedPrefs, and then posts onPingChanged.
 */
package com.tunnel.vpn.client.app.lib.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import app.prefs.SharedPrefs;
import app.util.CommonUtils;
import b.e.a.a.a.a.f.k;
import b.e.a.a.a.a.f.l;
import vpn.server.Server;
import vpn.server.ServerManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pings the listed servers, sets their ping times, saves them as "last_ping" and tells the
 * listeners on the main thread. It also listens for new server lists and pings them.
 */
public class PingManager implements ServerManager.ServerListListener {
    /** Above every threshold: a server that did not answer shows a weak signal and counts as slow. */
    public static final int UNREACHABLE = 9999;

    /** Set by the main screen; the application is looked up while it is unset. */
    public static Context appContext;

    /**
     * Copy-on-write so listeners can be added or removed while a notification loop runs on the
     * main thread; a listener added twice is held once.
     */
    public final Set<PingListener> listeners = new CopyOnWriteArraySet<>();
    /** One ping round at a time, in order. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class PingHolder {
        /**
         * Created on first use of PingHolder, which class loading makes thread-safe.
         */
        public static final PingManager INSTANCE = new PingManager();
    }

    public interface PingListener {
        void onPingChanged();
    }

    public void startPing() {
        // The context is chosen when startPing is called, not when the round runs.
        final Context ctx = appContext != null ? appContext : CommonUtils.getApplicationViaReflection();
        executor.execute(() -> pingServers(ctx));
    }

    @Override
    public void onServersChanged() {
        startPing();
    }

    /**
     * Runs on the calling thread. The auto entry (sid "0001") is skipped: it is a copy of a
     * listed server and always shows a good signal.
     */
    public PingResult pingServers(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
        // The round walks its own copy of the list, so changes to the returned list during the
        // pings do not affect the loop.
        List<Server> servers = new ArrayList<>(ServerManager.getServers(ctx, prefs));
        PingResult result = new PingResult();
        for (Server server : servers) {
            if ("0001".equals(server.getSid())) continue;
            // Pings run one after another, so a round takes up to 2.5 s per server: ten
            // unreachable servers keep the thread busy for about 25 s.
            int time = ping(server.getIp());
            server.setPingTime(time);
            result.entries.add(new PingResult.Entry(server.getSid(), time));
        }
        // Saved before listeners are told, so a listener reading last_ping sees this round.
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_ping", new Gson().toJson(result)).apply();
        // Posted to the main looper so listeners can update views; the round returns without
        // waiting for them.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PingListener listener : listeners) {
                listener.onPingChanged();
            }
        });
        return result;
    }

    /**
     * One echo with a 2.5 s timeout; the average time in ms, or UNREACHABLE.
     */
    public static int ping(String ip) {
        try {
            k options = new k();
            options.a = 2500;
            // getByName accepts a literal or a host name; a name that does not resolve throws and
            // is reported as UNREACHABLE like any other failure.
            l stats = CommonUtils.pingHost(InetAddress.getByName(ip), options, 1);
            return stats.b_4 ? Math.round(stats.d) : UNREACHABLE;
        } catch (Exception e) {
            return UNREACHABLE;
        }
    }
}
