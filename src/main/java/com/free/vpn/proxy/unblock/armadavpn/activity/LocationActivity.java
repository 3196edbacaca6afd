/*
 * Shows the server list and keeps its ping times current. initView reads servers from
 * ServerManager, attaches the adapter and registers as a PingManager listener until onDestroy. It
 * applies cached ping results, or starts a new ping when none can be read. A swipe or the sync
 * menu runs LocationLoadTask. That task registers or logs in through AccountApi, depending on the
 * stored USER_NAME, then reloads the list on the UI thread or shows a failure toast.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.vpn.proxy.unblock.armadavpn.R;
import com.free.vpn.proxy.unblock.armadavpn.adapter.LocationAdapter;
import com.google.gson.Gson;
import app.util.CommonUtils;
import app.allezo.AccountApi;
import app.config.ServerConfig;
import vpn.server.Server;
import com.network.core.base.task.ContextTask;
import app.prefs.SharedPrefs;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import com.tunnel.vpn.client.app.lib.ping.PingResult;
import vpn.server.ServerManager;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends ArmadaBaseActivity implements PingManager.PingListener {

    public SwipeRefreshLayout swipeRefresh;
    public SharedPreferences prefs;
    public RecyclerView recyclerView;
    public LocationAdapter adapter;

    public List<Server> locations = new ArrayList<>();
    /**
     * Static, so the sync throttle applies across every instance of this screen.
     */
    public static long lastRefreshTime = 0;

    /**
     * Called from the background task, so the toast is posted to the UI thread.
     */
    public static void showToastOnUiThread(LocationActivity activity) {
        activity.runOnUiThread(() -> {
            CommonUtils.showShortToast(activity, R.string.load_servers_failed);
        });
    }

    public static void refreshOnUiThread(LocationActivity activity) {
        activity.runOnUiThread(() -> {
            // Reads a fresh list and points both the activity and the adapter at it before
            // notifying, so clicks and rows use the same data.
            activity.locations = ServerManager.getServers(activity.getApplicationContext(), activity.prefs);
            activity.adapter.servers = activity.locations;
            activity.adapter.computeAllFull();
            activity.adapter.notifyDataSetChanged();
            activity.recyclerView.refreshDrawableState();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        this.prefs = getApplicationContext().getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
        this.locations = ServerManager.getServers(this.getApplicationContext(), this.prefs);
        this.recyclerView = findViewById(R.id.server_recycler_view);
        this.swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(this::refreshLocations);
        swipeRefresh.setBackgroundColor(Color.parseColor("#FAFAFA"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new LocationAdapter(locations, this);
        adapter.defaultFlagRes = R.drawable.flag_default;
        adapter.selectedBackgroundRes = R.color.colorBackgroundAlt;
        recyclerView.setAdapter(adapter);
        // The manager holds this listener until onDestroy removes it.
        PingManager.PingHolder.INSTANCE.listeners.add(this);
        String pingsStr = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_ping", "");

        // Apply the last saved ping results; ping again when none can be read
        boolean repingNeeded = false;
        // Matches cached entries to servers by sid; a server with no entry keeps its current ping
        // time, and if two entries share a sid the later one wins. Bad JSON, or a null parse
        // result, throws here and triggers a new ping.
        if (!TextUtils.isEmpty(pingsStr)) {
            try {
                Gson gson = new Gson();
                PingResult prevPings = gson.fromJson(pingsStr, PingResult.class);
                for (Server server : locations) {
                    for (PingResult.Entry pinged : prevPings.entries) {
                        if (server.getSid().equals(pinged.sid)) {
                            server.setPingTime(pinged.pingTime);
                        }
                    }
                }
            } catch (Exception ignored) {
                repingNeeded = true;
            }
        } else {
            repingNeeded = true;
        }

        if (repingNeeded) {
            PingManager.PingHolder.INSTANCE.startPing();
        }

    }

    @Override
    public void onPingChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        PingManager.PingHolder.INSTANCE.listeners.remove(this);
        super.onDestroy();
    }

    public final void refreshLocations() {
        boolean connected = CommonUtils.isNetworkAvailable(this);
        if (!connected) {
            CommonUtils.showToastWithGravity(this, R.string.network_not_connected, Toast.LENGTH_LONG);
            // The swipe gesture has already shown the spinner, so it is cleared one second later.
            swipeRefresh.postDelayed(() -> swipeRefresh.setRefreshing(false), 1000);
            return;
        }
        swipeRefresh.setRefreshing(true);
        // A null user name makes the task register a new account instead of logging in.
        String userName = this.prefs.getString("USER_NAME", null);
        LocationLoadTask task = new LocationLoadTask(this, this, userName);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_sync) {
            long now = System.currentTimeMillis();
            // Taps must be at least 1800 ms apart, measured from the previous tap. A tap at 0
            // refreshes. A tap at 1000 is ignored but still moves the mark, so a tap at 2500 is
            // ignored too (1500 < 1800).
            boolean tooSoon = (now - lastRefreshTime) < 1800;
            lastRefreshTime = now;
            if (!tooSoon) {
                refreshLocations();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs the account call off the UI thread and reports the outcome back to the activity it
     * holds.
     */
    private static class LocationLoadTask extends ContextTask {

        private final LocationActivity activity;
        private final String userName;

        public LocationLoadTask(LocationActivity activity, Context context, String userName) {
            super(context);
            this.activity = activity;
            this.userName = userName;
        }

        @Override
        public Long doInBackground(Void... params) {
            AccountApi api = new AccountApi();
            ServerConfig config = CommonUtils.createServerConfig();
            if (userName == null) {
                if (api.registerWithFallback(context, activity.prefs, config)) {
                    // the account call has stored the new list (ServerManager.updateServers)
                    refreshOnUiThread(activity);
                    return 1L;
                }
            } else {
                if (api.loginWithFallback(context, activity.prefs, userName, config)) {
                    refreshOnUiThread(activity);
                    return 1L;
                }
            }
            // Reached when the register or login call returns false: the user sees a toast and the
            // result is 0.
            showToastOnUiThread(activity);
            return 0L;
        }

        @Override
        public void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Runs on the UI thread whether the load succeeded or failed, so the spinner always
            // stops.
            activity.swipeRefresh.setRefreshing(false);
        }
    }
}
