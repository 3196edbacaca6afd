package com.free.vpn.proxy.unblock.armadavpn;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;
import app.ads.AdState;
import app.ads.ConfigStore;
import app.util.CommonUtils;
import app.vpn.network.ServerCache;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaVpnStateService;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import rate.ui.RateManager;
import vpn.server.ServerManager;

/**
 * The host's part in tests: what a device does before and around the app (a fresh process, the
 * manifest's content providers, the settings that point the app at this machine), with the
 * account server stand-in on loopback.
 */
public class AppHost {
    public static final String PKG = "com.free.vpn.proxy.unblock.armadavpn";
    public static ArmadaVpnStateService stateService;

    /**
     * Robolectric keeps static fields between tests, where a device ends the process: clears what
     * a test leaves behind.
     */
    public static void endProcess() {
        CommonUtils.application = null;
        CommonUtils.appContext = null;
        VpnState.instance = null;
        AppLifeCycle life = AppLifeCycle.getInstance();
        life.startedActivityCount = 0;
        life.lastStopTime = 0;
        life.mainActivityStarted = false;
        life.inForeground = false;
        RateManager.instance = null;
        ServerCache.instance = null;
        ServerManager.servers.clear();
        ServerManager.pendingServers.clear();
        ServerManager.serversChanged = false;
        ServerManager.selectedServer = null;
        ServerManager.listeners.clear();
        ConfigStore.loaded = false;
        ConfigStore.cache.clear();
        AdState.loadingFlag.set(true);
        AdState.showing.set(false);
        AdState.lastShownTime = 0;
        MobileAds.initialized = false;
        IronSource.initialized = false;
        IronSource.interstitialReady = false;
        PingManager.appContext = null;
        PingManager.PingHolder.INSTANCE.listeners.clear();
        AbstractMainActivity.tickCount = 0;
        AbstractMainActivity.adReady = false;
        AbstractMainActivity.adClickPending.set(false);
        MainActivity.retryCount = 0;
        MainActivity.lastClickTime = 0;
        MainActivity.connectResultState = -1;
        MainActivity.pingWorkId = null;
    }

    /**
     * Starts the account server stand-in and points the app's settings at this machine, after
     * clearing what earlier tests left (the application of this test is already created).
     */
    public static AccountServer start() throws Exception {
        endProcess();
        CommonUtils.application = RuntimeEnvironment.getApplication();
        CommonUtils.appContext = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer(AccountServer.KEY, AccountServer.IV, AccountServer.PASSPHRASE);
        String url = server.start(0);
        System.setProperty("armada.account.url", url);
        System.setProperty("armada.account.backups", url);
        System.setProperty("armada.vpn.host", "127.0.0.1");
        Robolectric.setupContentProvider(InitializationProvider.class, PKG + ".androidx-startup");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PKG + ".lifecycle-process");
        // bindService gets the state service's binder, as Android would hand it
        Application app = RuntimeEnvironment.getApplication();
        stateService = Robolectric.buildService(ArmadaVpnStateService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ArmadaVpnStateService.class), stateService.onBind(null));
        return server;
    }

    public static void stop(AccountServer server) {
        endProcess();
        server.stop();
        System.clearProperty("armada.account.url");
        System.clearProperty("armada.account.backups");
        System.clearProperty("armada.vpn.host");
    }

    /**
     * Android's part when the app starts another activity over the given one: pauses it, brings
     * up the started activity (returned) and stops the one below.
     */
    public static <T extends Activity> ActivityController<T> openStarted(ActivityController<?> below, Class<T> type) {
        Intent intent = Shadows.shadowOf(below.get()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + ", got " + intent);
        }
        below.pause();
        ActivityController<T> top = Robolectric.buildActivity(type, intent).setup();
        below.stop();
        return top;
    }

    /** Closes the top activity (after it finished) and brings the one below back. */
    public static void closeTop(ActivityController<?> top, ActivityController<?> below) {
        top.pause();
        below.restart().start().resume();
        top.stop().destroy();
    }

    /** Lets the main looper and the app's background threads run for the given time. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
