/*
 * Lets the user sort launcher apps into a proxied grid and an unproxied grid. initView builds both
 * adapters over the two lists and starts ProxyAppLoader. The loader scans packages in the
 * background and posts each app to a list on the UI thread. Its progress updates refresh the grids
 * as apps arrive. When it finishes, it sorts both lists, sets up taps that move an app between the
 * lists and the stored filter, and hides the loading overlay. Both list sizes are saved to
 * preferences.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.flashsocket.vpn.wine.utils.Utils;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.shared.app.adapter.AppAdapter;
import com.shared.app.model.AppInfo;
import app.prefs.SharedPrefs;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ProxyFilterActivity extends ArmadaBaseActivity {
    public GridView unproxiedGrid;
    public GridView proxiedGrid;
    public TextView unproxiedCountView;
    public TextView proxiedCountView;
    public AppAdapter proxiedAdapter;
    public AppAdapter unproxiedAdapter;
    public final List<AppInfo> proxiedApps = new ArrayList<>();
    public final List<AppInfo> unproxiedApps = new ArrayList<>();
    public View loadingView;

    /**
     * Returning true consumes every touch, so the loading overlay blocks taps on the grids until
     * it is hidden.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_proxy_filter;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        unproxiedGrid = findViewById(R.id.unproxied_grid);
        proxiedGrid = findViewById(R.id.proxied_grid);
        unproxiedCountView = findViewById(R.id.unproxiedCount);
        proxiedCountView = findViewById(R.id.proxiedCount);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setOnTouchListener(ProxyFilterActivity::consumeTouch);
        // The empty view is added to the grid's parent so that setEmptyView can show it while the
        // unproxied list is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_list_view, null);
        ((ViewGroup) unproxiedGrid.getParent()).addView(emptyView);
        unproxiedGrid.setEmptyView(emptyView);
        this.unproxiedAdapter = new AppAdapter(this.unproxiedApps);
        unproxiedGrid.setAdapter(unproxiedAdapter);
        this.proxiedAdapter = new AppAdapter(this.proxiedApps);
        proxiedGrid.setAdapter(proxiedAdapter);
        new ProxyAppLoader().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class ProxyAppLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Lists launcher apps that request INTERNET, each package once. Apps with no package name
         * or label, and this app itself, are skipped. The lists are changed on the UI thread only,
         * where the adapters read them.
         */
        @Override
        public Void doInBackground(Void... params) {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            String proxyApps = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("FILTER_NEW_APP_PROXY", "");
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            String selfPackageName = context.getPackageName();
            List<String> filteredApps = Utils.getFilteredApps(context);
            HashSet<String> listed = new HashSet<>();
            for (ResolveInfo resolveInfo : list) {
                String pkgName = resolveInfo.activityInfo.packageName;
                CharSequence loadLabel = resolveInfo.loadLabel(packageManager);
                // listed.add comes last, so a package is recorded only after it passes every other
                // test, and a package with several launcher activities is added once.
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(loadLabel) && !TextUtils.equals(pkgName, selfPackageName) &&
                    VpnUtils.appRequestsPermission(context, pkgName, Manifest.permission.INTERNET) && listed.add(pkgName)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(loadLabel.toString());
                    appInfo.setIcon(resolveInfo.loadIcon(packageManager));
                    appInfo.setPackageName(pkgName);
                    // With no stored filter string, every app goes to the proxied list whatever
                    // getFilteredApps returns.
                    if (proxyApps.isEmpty()) {
                        runOnUiThread(() -> proxiedApps.add(appInfo));
                    } else {
                        // A package counts as unproxied if its name is one of the stored,
                        // space-separated names.
                        if (filteredApps.contains(appInfo.getPackageName())) {
                            runOnUiThread(() -> unproxiedApps.add(appInfo));
                        } else {
                            runOnUiThread(() -> proxiedApps.add(appInfo));
                        }
                    }
                    publishProgress();
                }
            }
            // Posted after every add, so on the UI queue it runs once those adds have run and
            // saves the final sizes.
            runOnUiThread(this::saveAppCounts);
            return null;
        }

        public final void saveAppCounts() {
            SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("proxyAppCounter", proxiedApps.size()).apply();
            SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putInt("unProxyAppCounter", unproxiedApps.size()).apply();
        }

        public final void updateCountViews() {
            // Shows text such as "5 Apps" for each list.
            String proxied = proxiedApps.size() + " Apps";
            String unproxied = unproxiedApps.size() + " Apps";
            unproxiedCountView.setText(unproxied);
            proxiedCountView.setText(proxied);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            unproxiedGrid.setOnItemClickListener((parent, view, position, id) -> {
                // The position indexes this list directly because the adapter was built on it. The
                // app goes to the front of the proxied list, so after a tap the lists are no
                // longer in sorted order.
                AppInfo info = unproxiedApps.get(position);
                proxiedApps.add(0, info);
                unproxiedApps.remove(position);
                Utils.removeFilteredApp(info.getPackageName(), getApplicationContext());
                refreshAdapters();
                saveAppCounts();
            });

            proxiedGrid.setOnItemClickListener((parent, view, position, id) -> {
                AppInfo info = proxiedApps.get(position);
                // Moving an app the other way appends it to the end of the unproxied list and adds
                // its package to the stored filter.
                unproxiedApps.add(info);
                proxiedApps.remove(position);
                Utils.addFilteredApp(info.getPackageName(), getApplicationContext());
                refreshAdapters();
                saveAppCounts();
            });

            // String.compareTo is case-sensitive, so a label like "Zoom" sorts before "maps"
            // because capital letters come before lowercase ones.
            Collections.sort(proxiedApps, (a, b) -> a.getAppName().compareTo(b.getAppName()));
            Collections.sort(unproxiedApps, (a, b) -> a.getAppName().compareTo(b.getAppName()));
            proxiedAdapter.notifyDataSetChanged();
            unproxiedAdapter.notifyDataSetChanged();
            updateCountViews();
            // Hiding the overlay lets touches reach the grids, whose click handlers are now in
            // place.
            loadingView.setVisibility(View.GONE);
        }

        public final void refreshAdapters() {
            proxiedAdapter.notifyDataSetChanged();
            unproxiedAdapter.notifyDataSetChanged();
            updateCountViews();
        }

        @Override
        public void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
            refreshAdapters();
        }
    }
}
