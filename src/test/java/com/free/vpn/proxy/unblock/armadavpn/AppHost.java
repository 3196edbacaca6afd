package com.free.vpn.proxy.unblock.armadavpn;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.InitializationProvider;
import app.ads.AdState;
import app.ads.ConfigStore;
import app.util.CommonUtils;
import app.vpn.network.ServerCache;
import app.vpn.util.AutoDisconnectScheduler;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaCharonVpnService;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaVpnStateService;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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
    public static ServiceController<ArmadaCharonVpnService> vpnService;
    public static int startId;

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
        ArmadaCharonVpnService.foregroundNotification = null;
        AutoDisconnectScheduler.workManager = null;
        AutoDisconnectScheduler.workId = null;
    }

    /**
     * Starts the account server stand-in and points the app's settings at this machine, after
     * clearing what earlier tests left (the application of this test is already created).
     */
    public static AccountServer start() throws Exception {
        endProcess();
        syncClock();
        CommonUtils.application = RuntimeEnvironment.getApplication();
        CommonUtils.appContext = RuntimeEnvironment.getApplication();
        AccountServer server = new AccountServer(AccountServer.KEY, AccountServer.IV, AccountServer.PASSPHRASE);
        String url = server.start(0);
        System.setProperty("armada.account.url", url);
        System.setProperty("armada.account.backups", url);
        System.setProperty("armada.vpn.host", "127.0.0.1");
        newProcessLifecycle();
        Robolectric.setupContentProvider(InitializationProvider.class, PKG + ".androidx-startup");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PKG + ".lifecycle-process");
        // a device has an id; bindService gets the state service's binder, as Android hands it
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c9e0f1b2d4e6a");
        stateService = Robolectric.buildService(ArmadaVpnStateService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ArmadaVpnStateService.class), stateService.onBind(null));
        return server;
    }

    /**
     * The process lifecycle library keeps one owner per process; activities earlier tests left
     * open would keep it started: count from none, as in a new process.
     */
    static void newProcessLifecycle() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (String[] field : new String[][] {{"mStartedCounter", "0"}, {"mResumedCounter", "0"},
                {"mPauseSent", "true"}, {"mStopSent", "true"}}) {
            java.lang.reflect.Field f = ProcessLifecycleOwner.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(owner, field[1].equals("0") ? (Object) 0 : (Object) true);
        }
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    /** The user leaves: the activity is closed, as at the end of a device's process. */
    public static void close(ActivityController<?> activity) {
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    public static void stop(AccountServer server) {
        if (vpnService != null) {
            stateService.listeners.clear();    // the process ends: nobody listens any more
            vpnService.destroy();
            vpnService = null;
        }
        endProcess();
        server.stop();
        System.clearProperty("armada.account.url");
        System.clearProperty("armada.account.backups");
        System.clearProperty("armada.vpn.host");
    }

    /**
     * Android's part for the services the app started since the last call: the VPN service is
     * created once and handed each start command (a running service is kept in vpnService).
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (!ArmadaCharonVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (vpnService == null) {
                vpnService = Robolectric.buildService(ArmadaCharonVpnService.class, intent).create();
            }
            vpnService.withIntent(intent).startCommand(0, ++startId);
        }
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
        below.restart().resume();
        top.stop().destroy();
    }

    /**
     * Lets the main looper run for the given time; background threads (the app's timers, tasks
     * and the VPN stand-in) get a fifth of it in real time.
     */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the looper and the started services until the condition holds (at most 20 s). */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(100);
            runServices();
        }
        return condition.getAsBoolean();
    }

    /**
     * A device has one wall clock: Robolectric runs the framework's (DateUtils) apart from the
     * JVM's that the app's own classes read; this sets the first to the second.
     */
    public static void syncClock() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** The user's tap on connect (not within 2 s of the last), the consent and the tunnel. */
    public static void connect(MainActivity activity) throws InterruptedException {
        Thread.sleep(Math.max(0, MainActivity.lastClickTime + 2100 - System.currentTimeMillis()));
        activity.connectButton.performClick();
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadow.getNextStartedActivity();
        if (!until(() -> stateService.state == lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState.CONNECTED)) {
            throw new AssertionError("not connected");
        }
        run(200);
    }

    /** The user's tap on disconnect while connected. */
    public static void disconnect(MainActivity activity) throws InterruptedException {
        activity.connectButton.performClick();
        if (!until(() -> stateService.state == lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState.DISCONNECTED)) {
            throw new AssertionError("not disconnected");
        }
        run(200);
    }
}
