/*
 * Runs PingWorker through WorkManager from start to finish. A one-server list is loaded into
 * ServerManager, and androidx startup's InitializationProvider is set up so that WorkManager
 * initializes itself. The test then enqueues a one-time request and polls until it finishes. The
 * PingResult that the worker saved as JSON under last_ping is parsed back with Gson, and its first
 * entry must carry the server's sid and a reachable ping time.
 */
package com.free.vpn.proxy.unblock.armadavpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import com.tunnel.vpn.client.app.lib.ping.PingResult;

import app.prefs.SharedPrefs;
import app.util.CommonUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vpn.server.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class PingWorkerTest {

    @Test
    public void workPingsTheListedServers() throws Exception {
        CommonUtils.application = null;
        Context context = RuntimeEnvironment.getApplication();
        // The list has one server with sid 7 at a loopback address, so the ping goes to the local
        // machine.
        ServerManager.updateServers(context, new JSONArray("[{ip: '127.0.0.7', ci: 'Oslo', co: 'NO', con: 'Norway', sid: '7', c: 1, st: 0}]"),
                context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE));
        // The authority passed here is the app package followed by ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class, "com.free.vpn.proxy.unblock.armadavpn.androidx-startup");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PingWorker.class).build();
        WorkManager wm = WorkManager.getInstance(context);
        wm.enqueue(request);
        // Polls at most 200 rounds of 50 ms, about 10 s, and idles the main looper each round so
        // that WorkManager callbacks run.
        for (int i = 0; i < 200 && !wm.getWorkInfoById(request.getId()).get().getState().isFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(request.getId()).get().getState());
        PingResult saved = new Gson().fromJson(SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_ping", ""), PingResult.class);
        assertEquals("7", saved.entries.get(0).sid);
        // A time below PingManager.UNREACHABLE shows that the loopback address answered.
        assertTrue(saved.entries.get(0).pingTime < PingManager.UNREACHABLE);
    }
}
