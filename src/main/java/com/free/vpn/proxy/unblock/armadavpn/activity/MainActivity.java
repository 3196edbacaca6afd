/*
 * Runs the main VPN screen. It binds to the tunnel state service and turns a tap on the connect
 * button into this sequence: a region check, an optional ad countdown, the system VPN permission
 * request, and then a foreground service start. It mirrors each tunnel state report back into the
 * button, the timer and the Lottie and progress animations. Connection progress is shared through
 * the VpnState singleton and the static fields retryCount, connectResultState, connectStartTime
 * and pingWorkId, so stateChanged, toggleConnection and onActivityResult must agree on their
 * values. It also keeps a repeating ping job alive through WorkManager, keeps launch and connect
 * counters for the rate and share dialogs, and shows first-use guides after the first and third
 * connection.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import app.ads.AdState;
import app.ads.InterstitialManager;
import app.ads.listeners.LoginWaitTask;
import app.ads.listeners.MainActivityCallback;
import app.vpn.ui.animation.LottieConnectionAnimator;
import app.vpn.ui.animation.ProgressAnimator;
import lib.app.client.vpn.mobile.main.intro.material.listener.IntroListener;
import lib.app.client.vpn.mobile.main.intro.material.shape.FocusType;
import com.tunnel.vpn.client.app.lib.ping.PingManager;
import com.tunnel.vpn.client.app.lib.ping.PingResult;
import app.vpn.util.AutoDisconnectScheduler;
import app.vpn.util.ConnectionState;
import app.vpn.util.VpnState;
import app.vpn.util.VpnUtils;
import app.util.CommonUtils;
import rate.ui.DialogCancelListener;
import rate.ui.RateManager;
import app.prefs.SharedPrefs;
import app.allezo.AccountApi;
import app.config.ServerConfig;
import app.allezo.ProfileSendTask;
import app.allezo.ServerCheckTask;
import app.allezo.SessionStore;
import vpn.server.Server;
import vpn.server.ServerManager;
import lib.vpn.ipsec.android.logic.VpnStateService;

import com.airbnb.lottie.LottieAnimationView;
import com.flashsocket.vpn.wine.utils.Utils;
import com.free.vpn.proxy.unblock.armadavpn.AppLifeCycle;
import com.free.vpn.proxy.unblock.armadavpn.animation.GuideAnimation;
import com.free.vpn.proxy.unblock.armadavpn.fragment.SplashFragment;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaCharonVpnService;
import com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaVpnStateService;
import com.free.vpn.proxy.unblock.armadavpn.ui.materialintro.view.MaterialIntroView;
import com.free.vpn.proxy.unblock.armadavpn.utils.PingWorker;
import com.google.android.material.navigation.NavigationView;
import com.ironsource.sdk.mediation.R;
import com.albevo.common.activity.WebPagesActivity;
import com.albevo.common.customview.TriangleView;
import com.albevo.rate.RatingDialog;
import com.albevo.rate.ShareDialog;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Main screen: connect button, connection state, drawer menu and first-use guides.
 */
public class MainActivity extends AbstractMainActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, ProgressAnimator.ProgressCallback, VpnStateService.TunnelListener, IntroListener {
    /**
     * Counts disconnects that arrive after the service reported CONNECTING. stateChanged retries
     * the permission step while the count is below 2, then shows the failed state and resets it to
     * 0. It is static, so it survives activity recreation.
     */
    public static int retryCount;
    /**
     * Triangle pointer animation, created only while the "first_connect" preference is still true.
     * onProgressStart and onDestroy stop it.
     */
    public GuideAnimation firstConnectGuide;
    /**
     * Hand animation that showGuideView's callers add to the decor view next to the server or
     * settings guide. dismissGuide stops and hides whichever one was created last.
     */
    public GuideAnimation settingGuide;
    /**
     * Set by serviceConnection once the bind completes and cleared when the service disconnects.
     * Callers null-check it before reading state, except stateChanged, which only the service
     * calls after this activity joined its listeners.
     */
    public VpnStateService vpnService;
    /**
     * Set right after bindService in onCreate. onDestroy unbinds serviceConnection only when it is
     * true.
     */
    public boolean serviceBound;
    public ProgressAnimator progressAnimator;
    public LottieConnectionAnimator connectAnimator;
    public Button connectButton;
    public Chronometer timerView;
    public ImageView connectRingView;
    public ImageView connectIconView;
    public Menu optionsMenu;
    public FrameLayout splashContainer;
    public MaterialIntroView introView;
    /**
     * Time of the last connect tap, used by toggleConnection to ignore taps less than 2000 ms
     * apart. It is static, so the gap also spans activity recreation.
     */
    public static long lastClickTime;
    /**
     * Posts the delayed steps: the ping scheduling on old API levels, the ad fade, the reconnect
     * delays and the retry delay.
     */
    public final Handler mainHandler  = new Handler(Looper.getMainLooper());
    /**
     * Set when a connect flow starts. stateChanged compares it with the current time to decide
     * whether a retry waits 5 seconds.
     */
    public static long connectStartTime;
    /**
     * Set to -1 when idle or after a user disconnect, 0 once the service reported CONNECTING, and
     * 1 after CONNECTED. A DISCONNECTED report retries only when it is 0.
     */
    public static int connectResultState = -1;
    /**
     * Stays null or empty until onTimerFinished first runs and stores "firstUse". While it is
     * empty, connect requests skip the ad countdown and go straight to onTimerFinished.
     */
    public String firstUseMark;
    /**
     * Id of the ping work request currently enqueued. It is static so any instance can cancel it,
     * and cancelPingWork sets it back to null.
     */
    public static UUID pingWorkId;
    /** Ticks LoginWaitTask has waited for a user name. */
    public int startCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ping manager gets the application context before anything pings. It is registered as
        // a ServerManager listener so later server list updates reach it, then the first ping
        // starts at once.
        PingManager.appContext = getApplicationContext().getApplicationContext();
        ServerManager.listeners.add(PingManager.PingHolder.INSTANCE);
        PingManager.PingHolder.INSTANCE.startPing();

        // Runs before super.onCreate because it only needs the application context and
        // preferences, not the layout.
        fetchServerList();

        // The theme must be set before super.onCreate inflates the layout, or the views would not
        // pick it up.
        setTheme(R.style.AppTheme);
        /* Set status bar color. */
        setStatusBarColor(R.color.cBlack);

        final Window window = getWindow();
        // Rebuilds the insets with the top system-bar inset set to 0 while keeping left, right and
        // bottom. Content then draws under the status bar, and the header makes up for it with
        // extra padding below.
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (v, insets) -> {
            return ViewCompat.onApplyWindowInsets(
                    window.getDecorView(), new WindowInsetsCompat.Builder(insets)
                            .setInsets(WindowInsetsCompat.Type.systemBars(),
                                    Insets.of(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, // left inset
                                            0, // top inset
                                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, // right inset
                                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)) // bottom inset
                            .build()
            );
        });

        // super.onCreate inflates the layout. If resources are missing or inflation fails, an exit
        // dialog is shown and the rest of the setup is skipped, so none of the views, listeners or
        // the service binding exist afterwards.
        try {
            super.onCreate(savedInstanceState);
        } catch (Resources.NotFoundException | InflateException userDeleteApplicationFiles) {
            CommonUtils.showExitDialog(this);
            return;
        }
        View appHeader = findViewById(R.id.app_header);
        // Adds the status bar height to the header's own top padding, matching the top inset
        // removed above. getPaddingRight is passed as the end padding.
        appHeader.setPaddingRelative(appHeader.getPaddingStart(), VpnUtils.getStatusBarHeight(this) + appHeader.getPaddingTop(),
                appHeader.getPaddingRight(), appHeader.getPaddingBottom());
        appHeader.setBackgroundColor(getResources().getColor(R.color.cBlack));
        preloadAds();
        Utils.importCaCertificates(prefs, getAssets());

        // When reconnectEnabled is set, the splash fragment covers the screen once, and the flag
        // is cleared so a later recreation does not show it again. commitAllowingStateLoss avoids
        // an exception if the state was already saved.
        if (VpnState.getInstance().reconnectEnabled) {
            splashContainer = findViewById(R.id.fl_splash_container);

            splashContainer.setVisibility(View.VISIBLE);

            SplashFragment splashFragment = new SplashFragment();
            // MainActivityCallback gives the splash fragment a way to call back into this
            // activity.
            splashFragment.host = new MainActivityCallback(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_splash_container, splashFragment, "splash");
            fragmentTransaction.commitAllowingStateLoss();
            VpnState.getInstance().reconnectEnabled = false;
        }

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's navigation icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        timerView = findViewById(R.id.tvTimer);
        connectButton = findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(this);

        /* Animation for connecting view. */
        ProgressBar progressBar = findViewById(R.id.pb_timer);
        progressBar.setOnClickListener(this);
        // With this activity as the callback, the animator's onProgressStart, onResult and
        // onFinish calls land in the methods below.
        progressAnimator = new ProgressAnimator(progressBar);
        progressAnimator.callback = this;
        LottieAnimationView lottieAnimationView = findViewById(R.id.av_connect);
        connectAnimator = new LottieConnectionAnimator(lottieAnimationView);

        /* Enable connect image view. */
        connectRingView = findViewById(R.id.iv_connect_ring);
        connectIconView = findViewById(R.id.iv_connect_icon);

        // "first_connect" stays true until toggleConnection writes false after the first tap that
        // passes its checks.
        boolean isFirstConnect = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences()
                .getBoolean("first_connect", true);
        if (isFirstConnect) {
            TriangleView guideTriangle = findViewById(R.id.iv_guide_triangle);
            guideTriangle.setVisibility(View.VISIBLE);
            firstConnectGuide = new GuideAnimation(guideTriangle, this);
            // Posted so the animation starts only after the triangle has been laid out and has a
            // size.
            guideTriangle.post(() -> {
                if (firstConnectGuide.animatorSet != null) {
                    firstConnectGuide.animatorSet.start();
                }
            });
        }

        // The screen width in pixels picks a size table. For example, 480 px takes the small table
        // and 1600 px on a tablet takes the large one. Any other width, such as 1080 px, leaves
        // the layout's own sizes untouched.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wMgr = getWindowManager();
        wMgr.getDefaultDisplay().getMetrics(metrics);
        int screenWidthPixels = metrics.widthPixels;

        // The dp values by index are: 0 and 1 are ring width and height, 2 is the connect layout
        // height, 3 is the circle bottom margin, 4 is the timer bottom margin, 5 and 6 are width
        // and height for both the settings icon and the server selection, and 7 is the settings
        // icon start margin.
        float[] dimensions = null;
        if (screenWidthPixels < 500) {
            dimensions = new float[] {
                    165, 203, 140, 130, 10, 35, 26, 10
            };
        } else if (screenWidthPixels > 1300 && VpnUtils.isTablet(this)) {
            dimensions = new float[] {
                    300, 368, 180, 170, 20, 40, 34, 8
            };
        }

        if (dimensions != null) {
            ViewGroup.LayoutParams ringParams = connectRingView.getLayoutParams();
            ringParams.width = CommonUtils.dpToPx(this, dimensions[0]);
            ringParams.height = CommonUtils.dpToPx(this, dimensions[1]);
            connectRingView.setLayoutParams(ringParams);
            // The icon is given the same LayoutParams object as the ring, so both views share one
            // size.
            connectIconView.setLayoutParams(ringParams);

            RelativeLayout connectLayout = findViewById(R.id.btn_connect_layout);
            ViewGroup.LayoutParams connectLayoutParams = connectLayout.getLayoutParams();
            connectLayoutParams.height = CommonUtils.dpToPx(this, dimensions[2]);
            connectLayout.setLayoutParams(connectLayoutParams);

            ImageView circle = findViewById(R.id.iv_circle);
            ViewGroup.LayoutParams circleLayoutParams = circle.getLayoutParams();
            // The margin is applied only when the parent's params support margins; otherwise only
            // the sizes change.
            if (circleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) circleLayoutParams).bottomMargin = CommonUtils.dpToPx(this, dimensions[3]);
            }
            circle.setLayoutParams(circleLayoutParams);

            ViewGroup.LayoutParams timerViewLayoutParams = timerView.getLayoutParams();
            if (timerViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) timerViewLayoutParams).bottomMargin = CommonUtils.dpToPx(this, dimensions[4]);
            }
            timerView.setLayoutParams(timerViewLayoutParams);

            View settingIcon = findViewById(R.id.btn_open_settings);
            ViewGroup.LayoutParams settingIconLayoutParams = settingIcon.getLayoutParams();
            settingIconLayoutParams.width = CommonUtils.dpToPx(this, dimensions[5]);
            settingIconLayoutParams.height = CommonUtils.dpToPx(this, dimensions[6]);
            if (settingIconLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) settingIconLayoutParams).leftMargin = CommonUtils.dpToPx(this, dimensions[7]);
                ((ViewGroup.MarginLayoutParams) settingIconLayoutParams).setMarginStart(CommonUtils.dpToPx(this, dimensions[7]));
            }
            settingIcon.setLayoutParams(settingIconLayoutParams);

            View serverSelection = findViewById(R.id.server_selection);
            ViewGroup.LayoutParams serverSelectionLayoutParams = serverSelection.getLayoutParams();
            serverSelectionLayoutParams.width = CommonUtils.dpToPx(this, dimensions[5]);
            serverSelectionLayoutParams.height = CommonUtils.dpToPx(this, dimensions[6]);
            serverSelection.setLayoutParams(serverSelectionLayoutParams);
        }

        /* Dynamically set navigation drawer header height. */
        findViewById(R.id.nav_view).post(() -> {
            View drawerHeaderView = findViewById(R.id.nav_view).findViewById(R.id.drawer_header_view);
            if (drawerHeaderView != null) {
                ViewGroup.LayoutParams drawerHeaderLayoutParams = drawerHeaderView.getLayoutParams();
                if (drawerHeaderLayoutParams != null) {
                    drawerHeaderLayoutParams.height = ((View)drawerHeaderView.getParent()).getMeasuredWidth() / 2;
                    drawerHeaderView.setLayoutParams(drawerHeaderLayoutParams);
                }
            }
        });

        /* Record install date and launch count for the rate dialog. */
        RateManager rateManager = RateManager.getInstance(getApplicationContext());
        // A rate prompt needs at least 2 connections. The install date is written only while it
        // still reads 0, so only the first launch sets it. The launch counter goes up by one on
        // every onCreate that gets this far, for example from 4 stored to 5.
        rateManager.requiredConnects = 2;
        if (rateManager.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor = rateManager.appContext
                    .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        Context rateContext = rateManager.appContext;
        int launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = rateContext
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();

        // A local broadcast with this action makes unsatisfiedLinkReceiver stop the VPN and show
        // the exit dialog. onDestroy unregisters it.
        IntentFilter unsatisfiedLinkErrorFilter = new IntentFilter();
        unsatisfiedLinkErrorFilter.addAction("UnsatisfiedLinkErrorAction");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(unsatisfiedLinkReceiver, unsatisfiedLinkErrorFilter);

        // BIND_AUTO_CREATE starts the state service if needed. The activity joins its listeners in
        // serviceConnection.onServiceConnected.
        Intent bindIntent = new Intent(this, ArmadaVpnStateService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        // On API 21 and 22 the first ping scheduling is put off by two minutes; on other versions
        // it runs at once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            mainHandler.postDelayed(this::schedulePingWork, TimeUnit.MINUTES.toMillis(2));
        } else {
            schedulePingWork();
        }
        // Restores the screen from the shared state after a recreation. CONNECTED shows the timer
        // and the disconnect button, CONNECTING replays the animation once the view is laid out,
        // and FAILED shows the reconnect style. Any other state keeps the layout defaults.
        ConnectionState state = VpnState.getInstance().state;
        switch (state) {
            case CONNECTED:
                onFinish();
                break;
            case CONNECTING:
                findViewById(R.id.av_connect).post(this::playConnectingAnimation);
                break;
            case FAILED:
                onResult(true);
                break;
        }
        // storeCurrentTime saves the time that onStart checks with isSessionExpired before
        // fetching the server list again.
        firstUseMark = prefs.getString("firstUse", null);
        VpnUtils.storeCurrentTime(prefs);
    }

    /**
     * Replaces any earlier ping job with one-shot work due in 120 minutes that needs a network.
     * Its observer schedules the next job and pings at once when a run succeeds or fails, so the
     * jobs form a repeating chain. A cancelled run ends the chain. Nothing happens when
     * WorkManager is unavailable.
     */
    public final void schedulePingWork() {
        WorkManager workManager = getWorkManager();
        if (workManager == null) return;

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The previous request is cancelled by id before the new one is enqueued under the same
        // unique name with REPLACE.
        cancelPingWork(workManager);

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PingWorker.class)
                .addTag("armada_ping_work")
                .setInitialDelay(120L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // Stored in the static field so cancelPingWork, including the one in onDestroy, can cancel
        // this exact request.
        pingWorkId = workRequest.getId();

        workManager.enqueueUniqueWork("armada_ping_work_unique_name", ExistingWorkPolicy.REPLACE, workRequest);

        LiveData<WorkInfo> workInfoLiveData = workManager.getWorkInfoByIdLiveData(pingWorkId);
        // For example, when a run succeeds this enqueues a new 120-minute request with a fresh
        // observer, and this observer then removes itself because SUCCEEDED is a finished state.
        Observer<WorkInfo> observer = new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo != null) {
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED || workInfo.getState() == WorkInfo.State.FAILED) {
                        schedulePingWork();
                        PingManager.PingHolder.INSTANCE.startPing();
                    }
                    // 如果任务完成或失败，移除观察者
                    if (workInfo.getState().isFinished()) {
                        // observeForever is not tied to a lifecycle, so the observer must remove
                        // itself. It does so on any finished state, including CANCELLED, which
                        // does not reschedule.
                        workInfoLiveData.removeObserver(this);
                    }
                }
            }
        };

        // Observes without a lifecycle owner, so the chain keeps running while the activity is
        // stopped.
        workInfoLiveData.observeForever(observer);
    }

    /**
     * WorkManager.getInstance throws IllegalStateException when WorkManager was not initialized.
     * This returns null in that case, and every caller checks for it.
     */
    public final WorkManager getWorkManager() {
        try {
            return WorkManager.getInstance(getApplicationContext());
        } catch (IllegalStateException workManagerUninitialized) {
            return null;
        }
    }

    /**
     * Stops only the hand animation; the intro view itself is hidden by hideIntroView.
     */
    public final void dismissGuide() {
        if (settingGuide != null) {
            settingGuide.stopAndHide(this);
        }
    }

    /* Check whether VPN is connected or connecting. */
    public final boolean isVpnConnected() {
        // Also true while CONNECTING. This lets disconnect taps skip the debounce, stops a second
        // permission request, and lets stopVpnService act during a connect.
        return this.vpnService != null &&
                (this.vpnService.state == VpnStateService.ConnectionState.CONNECTED
                        || this.vpnService.state == VpnStateService.ConnectionState.CONNECTING
                );
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the status bar color.
     * Any exception is swallowed, so the color simply stays unchanged.
     */
    public final void setStatusBarColor(@ColorRes int statusBarColor) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(statusBarColor));
        } catch (Exception handleTouchEventCrashException) {
            // Ignore devices that refuse the status bar color.
        }
    }

    /* Shows the connected state with the running connection timer. */
    @Override
    public void onFinish() {
        // Switches to the connected look: ring and timer visible, and a filled button labelled
        // disconnect.
        connectRingView.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.VISIBLE);

        // A startTime of 0 marks a fresh connection, so the timer starts now. Otherwise the stored
        // base is kept and a recreated activity keeps counting from the original start. The base
        // is then written back, so later calls reuse it.
        long baseTime = VpnState.getInstance().startTime == 0 ? SystemClock.elapsedRealtime()
                : VpnState.getInstance().startTime;
        timerView.setBase(baseTime);
        VpnState.getInstance().startTime = timerView.getBase();
        timerView.setOnChronometerTickListener(chronometer -> {
            // Formats the elapsed time as HH:MM:SS. For example, 3,725,000 ms gives 1 hour,
            // 125,000 ms left gives 2 minutes, and the remaining 5,000 ms gives 5 seconds, so
            // "01:02:05". Past 99 hours the hour part grows to three digits.
            long elapsedMillis = (SystemClock.elapsedRealtime() - chronometer.getBase());
            int hours = (int) (elapsedMillis / (3600 * 1000));
            int minutes = (int) (elapsedMillis - hours * 3600 * 1000);
            minutes = minutes / (60 * 1000);
            int seconds = (int) (elapsedMillis - hours * 3600 * 1000 - minutes * 60 * 1000);
            seconds = seconds / 1000;
            String hh = hours < 10 ? "0" + hours : hours + "";
            String mm = minutes < 10 ? "0" + minutes : minutes + "";
            String ss = seconds < 10 ? "0" + seconds : seconds + "";
            chronometer.setText(hh+":"+mm+":"+ss);
        });
        timerView.start();

        connectButton.setVisibility(View.VISIBLE);
        connectButton.setTextColor(getResources().getColor(R.color.main_background_color));
        connectButton.setText(getString(R.string.disconnect));
        connectButton.setBackground(CommonUtils.createRoundedDrawable(this, 30,
                getResources().getColor(R.color.start_background_color)));

        // force the correct startup animation
        LottieAnimationView animationView = connectAnimator.animationView;
        // Adds the shared listener and limits playback to the CONNECTED_START marker, played once.
        animationView.addAnimatorListener(connectAnimator.animationListener);
        animationView.setMinAndMaxFrame("CONNECTED_START", "CONNECTED_START", false);
        animationView.setRepeatCount(0);
        animationView.playAnimation();
    }

    @Override
    public void onProgressStart() {
        // Disable connect button as we are connecting.
        if (firstConnectGuide != null) {
            // The first-connect pointer is stopped because the user has started connecting.
            firstConnectGuide.stopAndHide(this);
        }
        // The button is hidden rather than gone, so the layout does not shift. The timer shows the
        // connecting text until onFinish or onResult replaces it.
        connectButton.setVisibility(View.INVISIBLE);
        timerView.setVisibility(View.VISIBLE);
        timerView.setText(getString(R.string.connecting));
        connectIconView.setVisibility(View.GONE);
        connectRingView.setVisibility(View.GONE);
    }

    /**
     * true means the attempt failed: red "reconnect" button and the ring stays. false means
     * plain disconnected: transparent "connect" button, ring and icon hidden.
     */
    @Override
    public void onResult(final boolean failed) {
        // The failed or disconnected transition animation starts before the views are switched.
        connectAnimator.playTransition(failed);
        if (failed) {
            connectIconView.setVisibility(View.VISIBLE);
        } else {
            connectIconView.setVisibility(View.GONE);
            connectRingView.setVisibility(View.GONE);
        }

        // The timer is stopped and hidden. The next onFinish takes its base from
        // VpnState.startTime, not from this reset.
        timerView.setBase(0);
        timerView.stop();
        timerView.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);

        connectButton.setTextColor(getResources().getColor(failed ? R.color.failed_text_color : R.color.colorLightBlue));
        connectButton.setBackground(CommonUtils.createRoundedDrawable(this, 30,
                getResources().getColor(failed ? R.color.failed_background_color : R.color.colorTransparent)));
        connectButton.setText(failed ? R.string.reconnect : R.string.connect);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because LocationActivity may have changed the selected
        // server's country.
        updateServerFlagIcon();

        AppLifeCycle appLifeCycle = AppLifeCycle.getInstance();
        // The flag is read and then cleared, so one return from the background triggers at most
        // one ad check.
        boolean comeBackFromBackground = appLifeCycle.mainActivityStarted;
        appLifeCycle.mainActivityStarted = false;
        long backgroundThreshold = TimeUnit.MINUTES.toMillis(3);
        /* Show ads when come back to main activity when user stays in background more than
         three minutes. */
        if (comeBackFromBackground && appLifeCycle.lastStopTime > 0 &&
                (System.currentTimeMillis() - appLifeCycle.lastStopTime) > backgroundThreshold) {
            // Continues only when the splash container exists and is GONE. If this instance never
            // showed the splash, the container is null and no ad is shown.
            if (splashContainer == null || splashContainer.getVisibility() != View.GONE) {
                return;
            }

            if (!shouldShowAd()) {
                return;
            }

            boolean canShow;
            // If no ad was ever shown, showing is allowed unless one is showing now. Otherwise at
            // least one minute must have passed since the last one, for example 70 seconds allows
            // it and 40 seconds does not.
            if (AdState.lastShownTime == 0) {
                canShow = !AdState.showing.get();
            } else {
                canShow = System.currentTimeMillis() - AdState.lastShownTime > TimeUnit.MINUTES.toMillis(1);
            }
            if (!canShow) {
                return;
            }

            // ad come back from background
            adClickPending.set(true);
            hideIntroView(true);
            setStatusBarColor(android.R.color.black);
            CommonUtils.animateVisibility(adContainer, View.VISIBLE, 0.7f, 200);

            mainHandler.postDelayed(() -> {
                mainHandler.postDelayed(() -> setStatusBarColor(R.color.cBlack), 500);
                CommonUtils.animateVisibility(adContainer, View.GONE,
                        0,200);
                if (shouldShowAd()) {
                    ((InterstitialManager)adLoader).showInterstitial(this);
                }
                adReady = false;
            }, 1200);
        }
    }

    /**
     * Looks up a drawable named after the lowercased stored country code and sets it on the first
     * menu item. getIdentifier returns 0 when no drawable has that name. Nothing happens before
     * the menu is created or while prefs is null.
     */
    public final void updateServerFlagIcon() {
        /* Update server flag icon. */
        int selectedServerFlagId = R.drawable.default_flag;
        if (prefs == null) return;
        String selectedServerFlagName = prefs.getString("SelectedServerCountryCode",
                "default_flag");
        if (!"default_flag".equals(selectedServerFlagName)) {
            selectedServerFlagId = getResources().getIdentifier(
                    selectedServerFlagName.toLowerCase(),
                    "drawable", getApplicationContext().getPackageName());
        }
        if (optionsMenu != null && optionsMenu.size() > 0) {
            optionsMenu.getItem(0/* server menu item index */).setIcon(selectedServerFlagId);
        }
    }

    /**
     * The binder is cast to TunnelBinder to reach the service. The activity joins its listeners,
     * so stateChanged receives every tunnel state change until onDestroy removes it. On disconnect
     * only the reference is cleared.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.this.vpnService = ((VpnStateService.TunnelBinder) service)
                    .getService();
            MainActivity.this.vpnService.listeners.add(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MainActivity.this.vpnService = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A session older than VpnUtils allows triggers a fresh server fetch, and the time is
        // stored again so this runs at most once per session.
        if (VpnUtils.isSessionExpired(prefs)) {
            fetchServerList();
            VpnUtils.storeCurrentTime(prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is kept so updateServerFlagIcon can reach the server item, and the flag is set
        // right after inflation.
        optionsMenu = menu;
        updateServerFlagIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.servers_menu_item) {
            // The location cannot change mid-connect. Otherwise LocationActivity opens with
            // request code 1702, which onActivityResult treats as a reconnect. The stored click
            // flag also suppresses the server guide after the first connection.
            if (VpnState.getInstance().state == ConnectionState.CONNECTING) {
                CommonUtils.showToastWithGravity(this, R.string.location_cannot_be_changed, Toast.LENGTH_LONG);
            } else {
                dismissGuide();
                Intent serversIntent = new Intent(this, LocationActivity.class);
                startActivityForResult(serversIntent, 1702);
                SharedPrefs.SharedPrefsHolder.INSTANCE.edit()
                        .putBoolean("already_click_location_activity", true)
                        .apply();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_proxy_filter) {
            // 点击了分应用的选项，跳转到ProxyFilterActivity
            Intent proxyFilterIntent = new Intent(this, ProxyFilterActivity.class);
            startActivity(proxyFilterIntent);
        } else if (id == R.id.nav_contact) {

            // Builds a feedback email whose body lists locale, app version, user name, model,
            // network type, operator and SDK level.
            String supportEmail = "support@mail.example";
            String[] supportEmails = new String[] {supportEmail};
            String userName = SessionStore.getUserName(prefs, "");
            String subject = getResources().getString(com.albevo.common.R.string.common_feed_back_title);

            String networkType = "";
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // With no ConnectivityManager the network type stays empty. Below API 23 it is "WiFi"
            // only when Wi-Fi is connected or connecting, "Mobile" for any other available
            // network, and empty when there is no available network. Any exception on either path
            // reports "Mobile".
            if (connectivityManager != null) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        try {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                                networkType = wifiState == NetworkInfo.State.CONNECTED
                                        || wifiState == NetworkInfo.State.CONNECTING ? "WiFi" : "Mobile";
                            }
                        } catch (SecurityException securityException) {
                            // Network type stays empty without permission.
                        }
                    } else {
                        NetworkCapabilities capabilities =
                                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        // Every transport other than cellular is reported as WiFi.
                        networkType = capabilities != null
                                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "WiFi" : "Mobile";
                    }
                } catch (Exception networkException) {
                    networkType = "Mobile";
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String operatorName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";

            String message = getResources().getString(com.albevo.common.R.string.common_feed_back_text) + "\n\n\n\n"
                    + "Country" + ": " + getResources().getConfiguration().locale.getCountry() + "\n"
                    + "System Language" + ": " + getResources().getConfiguration().locale.getLanguage() + "\n"
                    + "App Name" + ": " + getString(R.string.app_name) + "\n"
                    + "App Version" + ": " + CommonUtils.getAppVersion(getApplicationContext()) + "\n"
                    + "User Id" + ": " + userName + "\n"
                    + "Model" + ": " + (Build.MODEL.startsWith(Build.MANUFACTURER) ? CommonUtils.capitalizeWords(Build.MODEL) : CommonUtils.capitalizeWords(Build.MANUFACTURER) + " " + Build.MODEL) + "\n"
                    + "Network" + ": " + networkType + "\n"
                    + "Operator Name" + ": " + operatorName + "\n"
                    + "Android SDK" + ": " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
            CommonUtils.sendEmail(this, supportEmails,  subject, message);
        } else if (id == R.id.nav_share) {
            Intent inviteIntent = new Intent(this, ArmadaShareActivity.class);
            startActivity(inviteIntent);
        } else if (id == R.id.nav_faq) {
            /* Show web page. */
            Intent intent = new Intent(this, WebPagesActivity.class);
            intent.putExtra("url", "file:///android_asset/faq.html");
            intent.putExtra("jsEnabled", true);
            intent.putExtra("label", getString(R.string.drawer_faqs));
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            // 点击了设置选项，跳转到ArmadaSettingsActivity
            Intent intent = new Intent(this, ArmadaSettingsActivity.class);
            startActivity(intent);
        }

        // The drawer closes for every item, including ids not handled above, and true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The progress bar also uses this listener, but only the connect button's id reacts here.
        if (v.getId() == R.id.btn_connect) {
            toggleConnection();
            // Dismiss server selection or settings guide.
            dismissGuide();
        }
    }

    /**
     * Handles one connect button tap. It connects when the service is neither connected nor
     * connecting, disconnects when it is connected, and ignores taps during CONNECTING.
     */
    public final void toggleConnection() {
        // The region check can show a toast, a tips dialog or the forced-exit dialog; any of these
        // ends the tap here.
        if (checkRegionBlocked()) {
            return;
        }

        // The debounce applies only while not connected, so a disconnect tap always goes through.
        // Each tap updates lastClickTime, so taps at 1000, 2500 and 4000 ms leave only the first
        // one acting: each later tap is 1500 ms after the one before.
        if (!isVpnConnected()) {
            long currentTime = System.currentTimeMillis();
            boolean tooFast = currentTime - lastClickTime < 2000;
            lastClickTime = currentTime;
            if (tooFast) {
                return;
            }
        }

        // Tapping while the service is CONNECTING does nothing, not even a disconnect.
        if (vpnService != null &&
                vpnService.state == VpnStateService.ConnectionState.CONNECTING) {
            return;
        }

        // adReady lets the CONNECTED handler run the rate counters, dialogs and interstitial for
        // this connection. connectStartTime feeds the retry delay in stateChanged.
        connectStartTime = System.currentTimeMillis();
        adClickPending.set(true);
        adReady = true;

        if (vpnService == null ||
                vpnService.state != VpnStateService.ConnectionState.CONNECTED) {
            try {
                // A slow or overloaded selected server is swapped for auto select before
                // connecting. Any failure, such as a malformed ping cache, is ignored and the
                // current server stays.
                resetSlowServer();
            } catch (Exception exception) {
                // just catch exception, no-care
            }

            // When allUnloaded() is true and the first use has been recorded, the connecting UI
            // starts and the ad timer runs before the real connect. Otherwise onTimerFinished
            // connects at once.
            if (((InterstitialManager)adLoader).allUnloaded()
                    && !TextUtils.isEmpty(firstUseMark)) {
                startConnectingUi();
                startAdTimer();
            } else {
                onTimerFinished();
            }
        } else {
            runOnUiThread(() -> {
                // Resetting connectResultState to -1 first makes the coming DISCONNECTED report
                // show the plain disconnected state instead of starting a retry.
                connectResultState = -1;
                setVpnFailureState(false);
                stopVpnService();
            });
        }
        // Written after any tap that gets past the checks above, so the first-connect pointer is
        // not created on later launches.
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit()
                .putBoolean("first_connect", false)
                .apply();
    }

    @Override
    public void onTimerFinished() {
        // The first run records the first-use mark, so later connects go through the ad countdown
        // path.
        if (TextUtils.isEmpty(firstUseMark)) {
            prefs.edit()
                    .putString("firstUse","firstUse")
                    .apply();
            firstUseMark = "firstUse";
        }
        // Returns if the service is already connected or connecting, which keeps a second
        // permission request from starting.
        if (isVpnConnected()) return;

        if (Utils.isIranCountry(prefs)) {
            Utils.importCaCertificates(prefs, getAssets());
        }

        // Run on the UI thread because it changes views and the notification.
        runOnUiThread(this::startConnectingUi);

        prepareVpnPermission();
    }

    /**
     * Returns true when a connect must not go ahead. It checks, in order, the stored and network
     * country, then the SIM operator, then the default locale, and finally network availability
     * and the build minimum. Only a region match shows the non-cancelable dialog whose dismissal
     * stops the VPN and exits the app. The last two checks just show a toast or tips dialog.
     */
    public final boolean checkRegionBlocked() {
        String userCountry = null;
        try {
            SharedPreferences selfPrefs = getSharedPreferences("VPNSelfPrefs",
                    Context.MODE_PRIVATE);
            // The stored country defaults to "" and the network ISO to null. A read failure leaves
            // null. equalsIgnoreCase handles both without throwing.
            userCountry = selfPrefs.getString("country", "");
        } catch (Exception ignored) {
            // Just catch the exception
        }

        String networkCountryIso = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                networkCountryIso = telephonyManager.getNetworkCountryIso();
            }
        } catch (Exception ignored) {
            // Just catch the exception
        }

        // Region Blocked.
        boolean blockedByCountry = "cn".equalsIgnoreCase(networkCountryIso) ||
                "sy".equalsIgnoreCase(networkCountryIso) ||
                "cn".equalsIgnoreCase(userCountry) ||
                "sy".equalsIgnoreCase(userCountry);

        // Region Blocked.
        if (!blockedByCountry) {
            // The SIM operator is read only when the SIM is ready. Otherwise the result stays -1,
            // which does not block.
            boolean simCardReady = false;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    simCardReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                }
            } catch (Exception ignored) {
                // Just catch the exception
            }
            // 0 not detect; 1 & 2 & 3 detected.
            int mobileOperatorNameDetectionResult = -1;
            if (simCardReady) {
                String operatorName = null;
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    operatorName = telephonyManager != null ? telephonyManager.getSimOperator() : "";
                } catch (Exception ignored) {
                    // Just catch the exception
                }

                // Each listed operator code maps to group 1, 2 or 3, and any group blocks. An
                // unlisted code maps to 0, which does not block.
                if ("46001".equals(operatorName) || "46006".equals(operatorName) || "46009".equals(operatorName)) {
                    mobileOperatorNameDetectionResult = 2;
                } else if ("46000".equals(operatorName) || "46002".equals(operatorName) ||
                        "46004".equals(operatorName) || "46007".equals(operatorName)) {
                    mobileOperatorNameDetectionResult = 1;
                } else if ("46003".equals(operatorName) || "46005".equals(operatorName)
                        || "46011".equals(operatorName)) {
                    mobileOperatorNameDetectionResult = 3;
                } else {
                    mobileOperatorNameDetectionResult = 0;
                }
            }

            boolean blockedBySimOperator = mobileOperatorNameDetectionResult == 1
                        || mobileOperatorNameDetectionResult == 2
                            || mobileOperatorNameDetectionResult == 3;

            if (!blockedBySimOperator) {
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String region = locale.getCountry().toLowerCase();

                // Blocks only when the language is Chinese and the region is cn, hk or mo. For
                // example, zh_HK blocks while zh_TW and en_HK pass.
                boolean blockedByLocale = language.equals(Locale.CHINESE.getLanguage())
                        && ("cn".equals(region) || "hk".equals(region) || "mo".equals(region));
                // Not Blocked
                if (!blockedByLocale) {
                    // Network availability is checked only while disconnected or failed, so a
                    // disconnect tap still works offline.
                    if (VpnState.getInstance().state == ConnectionState.DISCONNECTED
                            || VpnState.getInstance().state == ConnectionState.FAILED) {
                        if (!CommonUtils.isNetworkAvailable(this)) {
                            CommonUtils.showToastWithGravity(this, R.string.please_connect_internet, Toast.LENGTH_LONG);
                            return true;
                        }
                    }

                    // A build below the minimum shows the tips dialog and stops the connect
                    // without exiting the app.
                    if (Utils.isBuildBelowMinimum(prefs, 96)) {
                        runOnUiThread(() -> CommonUtils.showTipsDialog(this));
                        return true;
                    }
                    return false;
                }
            }
        }

        // Shown on the UI thread and not cancelable, so the back key cannot close it. Whenever it
        // is dismissed, the listener resets the connection state, stops the VPN, cancels the ping
        // work and the notification, then exits the application.
        runOnUiThread(() -> {
            // force exit
            DialogInterface.OnDismissListener onDismissListener = (dialogInterface) -> {
                runOnUiThread(() -> {
                    connectResultState = -1;
                    setVpnFailureState(false);
                    stopVpnService();
                });

                runOnUiThread(() -> {
                    WorkManager workManager = getWorkManager();
                    if (workManager != null) {
                        cancelPingWork(workManager);
                    }
                });

                ArmadaCharonVpnService.cancelNotification(getApplicationContext());
                VpnUtils.exitApplication(this);
            };

            LayoutInflater inflater = LayoutInflater.from(this);
            View simpleTipsView = inflater.inflate(R.layout.dialog_tips_simple, null);

            AlertDialog simpleTipsDialog = new AlertDialog.Builder(this)
                    .setView(simpleTipsView)
                    .setCancelable(false)
                    .setOnDismissListener(onDismissListener).create();

            View simpleTipsConfirm = simpleTipsView.findViewById(R.id.tv_confirm);
            // The confirm button's listener is bound to this dialog, and dismissing the dialog
            // runs the exit sequence above.
            simpleTipsConfirm.setOnClickListener(new CommonUtils.TipsCancelClickListener(simpleTipsDialog));

            simpleTipsDialog.show();
        });

        // Returns true at once, before the dialog is shown on the UI thread.
        return true;
    }

    /**
     * Falls back to auto select, stored as sid "0001" with the name "Auto Select", when the
     * selected server looks slow or overloaded. For example, sid "14021" with a cached ping of
     * 3000 ms, or a server count of 246 (above 0xF5), resets the choice. Gson can throw on a
     * malformed cache; toggleConnection catches that.
     */
    public final void resetSlowServer() {
        String serverSid = prefs.getString("SelectedServerSid", "0001");
        if ("0001".equals(serverSid)) return;
        String pingJson = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences()
                .getString("last_ping", null);
        // 1 Slow; 0 Not Slow (Default)
        boolean pingError = false;
        if (!TextUtils.isEmpty(pingJson)) {
            Gson gson = new Gson();
            PingResult diskCache = gson.fromJson(pingJson, PingResult.class);
            if (diskCache != null && diskCache.entries != null) {
                for (PingResult.Entry cache : diskCache.entries) {
                    if (serverSid.equals(cache.sid) && cache.pingTime > 2500) {
                        pingError = true;
                        break;
                    }
                }
            }
        }

        boolean countError = false;
        for (Server server : ServerManager.getServers(this, prefs)) {
            if (serverSid.equals(server.getSid()) && server.getCount() > 0xF5) {
                countError = true;
                break;
            }
        }

        boolean resetServer = pingError || countError;
        if (resetServer){
            prefs.edit()
                    .putString("SelectedServerSid", "0001")
                    .putString("SelectedServerCountryCode", "default_flag")
                    .putString("SelectedServerName", "Auto Select")
                    .apply();
            // Clearing the cached server and refreshing the flag keeps the menu icon in step with
            // the reset preferences.
            ServerManager.selectedServer = null;
            /* Update server flag icon. */
            updateServerFlagIcon();
        }
    }

    public final void startConnectingUi() {
        // The guard keeps repeated calls from restarting the animation or posting the connecting
        // notification again.
        if (VpnState.getInstance().state != ConnectionState.CONNECTING) {
            VpnState.getInstance().state = ConnectionState.CONNECTING;
            playConnectingAnimation();

            ArmadaCharonVpnService.notifyConnecting(getApplicationContext());
        }
    }

    public final void playConnectingAnimation() {
        // Play connecting animation
        LottieAnimationView animationView = connectAnimator.animationView;
        // Plays the connecting launch range once at normal speed.
        animationView.setMinAndMaxFrame("CONNECTING_LAUNCH_START", "CONNECTING_LAUNCH_END", false);
        animationView.setRepeatCount(0);
        animationView.setSpeed(1.0F);
        animationView.addAnimatorListener(connectAnimator.animationListener);
        animationView.playAnimation();
        // Play progress animation
        progressAnimator.progressBar.setProgress(0);
        progressAnimator.progressBar.setVisibility(View.VISIBLE);
        // Cancelling before starting makes the progress animation rerun from the beginning instead
        // of continuing a run already in progress.
        progressAnimator.animatorSet.cancel();
        progressAnimator.animatorSet.start();
    }

    public final void startVpnService() {
        // From Android 12 a foreground service cannot be started while the app is in the
        // background, so the attempt is marked failed instead. An IllegalStateException from the
        // start is swallowed without changing the state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !AppLifeCycle.getInstance().inForeground) {
            // A foreground service cannot be started from the background.
            runOnUiThread(() -> setVpnFailureState(true));
        } else {
            try {
                ContextCompat.startForegroundService(this, new Intent(this, ArmadaCharonVpnService.class));
            } catch (IllegalStateException startServiceException) {
                // Just catch the exception
            }
        }
    }

    /**
     * VpnService.prepare returns an intent when the user must still grant VPN consent, and null
     * when consent exists. In the null case onActivityResult is called directly with 1701 and
     * RESULT_OK, so both cases continue through the same code. Preparation errors only show a
     * toast.
     */
    public final void prepareVpnPermission() {
        if (isVpnConnected()) {
            return;
        }
        Intent prepareIntent;
        try {
            prepareIntent = VpnService.prepare(this);
        } catch (IllegalStateException prepareException) {
            runOnUiThread(() -> CommonUtils.showShortToast(getApplicationContext(), R.string.vpn_permission_state_error));
            return;
        } catch (Exception prepareException) {
            runOnUiThread(() -> CommonUtils.showShortToast(getApplicationContext(), R.string.vpn_permission_error));
            return;
        }
        if (prepareIntent != null) {
            try {
                startActivityForResult(prepareIntent, 1701);
            } catch (ActivityNotFoundException | NullPointerException startException) {
                runOnUiThread(() -> CommonUtils.showShortToast(getApplicationContext(), R.string.vpn_permission_error));
            }
        } else {
            // Permission already granted.
            onActivityResult(1701, RESULT_OK, null);
        }
    }

    /**
     * With a stored user name, ProfileSendTask runs. Without one, a built-in three-server list is
     * loaded into ServerManager so there is something to choose from, and ServerCheckTask runs.
     * THREAD_POOL_EXECUTOR lets these tasks run alongside other AsyncTasks instead of queuing
     * behind them.
     */
    public final void fetchServerList() {
        AccountApi accountApi = new AccountApi();
        SharedPreferences selfPrefs = getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
        ServerConfig accountConfig = CommonUtils.createServerConfig();
        Context applicationContext = getApplicationContext();
        String userName = selfPrefs.getString("USER_NAME", null);
        if (userName != null) {
            new ProfileSendTask(accountApi, applicationContext, selfPrefs, userName, accountConfig)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            try {
                /* Built-in servers until the list has been fetched. */
                ServerManager.updateServers(applicationContext,
                        new JSONObject("{\"vpn\":[{\"ip\":\"203.0.113.10\",\"co\":\"us\",\"ci\":\"San Francisco\",\"st\":4,\"sid\":\"12011\",\"c\":15,\"con\":\"USA\"},{\"ip\":\"203.0.113.11\",\"co\":\"de\",\"ci\":\"Frankfurt\",\"st\":4,\"sid\":\"14021\",\"c\":4,\"con\":\"Germany\"},{\"ip\":\"203.0.113.12\",\"co\":\"gb\",\"ci\":\"London\",\"st\":4,\"sid\":\"18011\",\"c\":5,\"con\":\"UK\"}]}")
                                .getJSONArray("vpn"), selfPrefs);
            } catch (JSONException jsonException) {
                // Just catch the exception
            }
            new ServerCheckTask(accountApi, applicationContext, selfPrefs, accountConfig)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void stopVpnService() {
        // Disconnects only while connected or connecting; otherwise it does nothing.
        if (isVpnConnected()) {
            vpnService.disconnect();
        }
    }

    /**
     * Receives the local broadcast registered in onCreate. It stops the VPN, shows the
     * disconnected state and offers the exit dialog.
     */
    public final BroadcastReceiver unsatisfiedLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("UnsatisfiedLinkErrorAction".equals(intent.getAction())) {
                stopVpnService();
                setVpnFailureState(false);
                CommonUtils.showExitDialog(MainActivity.this);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // super runs first for every code, so request codes other than 1701 and 1702 are left to
        // it.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1701) {
            if (requestCode != 1702) {
                // other codes were handed to super above
            } else if (resultCode == RESULT_OK) {
                // A new location was selected: reconnect.
                if (checkRegionBlocked()) {
                    return;
                }
                stopVpnService();
                mainHandler.postDelayed(() -> {
                    connectStartTime = System.currentTimeMillis();
                    adReady = true;
                    adClickPending.set(true);
                    if (((InterstitialManager)adLoader).allUnloaded()
                            && !TextUtils.isEmpty(firstUseMark)) {
                        startConnectingUi();
                        startAdTimer();
                    } else {
                        onTimerFinished();
                    }
                }, 600);
            }
        } else if (resultCode == RESULT_OK) {
            // With VPN consent granted the region is checked again. Without a stored user name,
            // LoginWaitTask polls every second after 500 ms, counting its ticks in startCount.
            // Otherwise the foreground service starts.
            if (checkRegionBlocked()) {
                return;
            }
            if (TextUtils.isEmpty(prefs.getString("USER_NAME", null))) {
                Timer timer = new Timer();
                timer.schedule(new LoginWaitTask(this, timer), 500L, 1000L);
            } else {
                startVpnService();
            }
        } else {
            // Consent refused or cancelled shows the plain disconnected state.
            setVpnFailureState(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connecting or connected notification is removed with the screen.
        ArmadaCharonVpnService.cancelNotification(this);

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(unsatisfiedLinkReceiver);

        // The service no longer reports to this activity, and the binding made in onCreate is
        // released whether or not the service is connected now.
        if (vpnService != null) {
            // Leaving the service's listeners stops it calling stateChanged on a destroyed
            // activity.
            vpnService.listeners.remove(this);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        if (firstConnectGuide != null) {
            firstConnectGuide.stopAndHide(this);
        }

        dismissGuide();

        WorkManager workManager = getWorkManager();
        if (workManager != null) {
            // Cancelling the ping work ends the chain from schedulePingWork, because its observer
            // does not reschedule after CANCELLED.
            cancelPingWork(workManager);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then a visible intro view, and otherwise moves the task to
        // the back. The activity is not finished, so its service binding stays.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (introView != null
                && introView.getVisibility() == View.VISIBLE){
            hideIntroView(false);
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * true shows the failed style with FAILED, false the plain disconnected style with
     * DISCONNECTED. It stops the progress animation, reports through the callback (this activity's
     * onResult) and removes the notification. It touches views, so callers off the UI thread wrap
     * it in runOnUiThread.
     */
    public final void setVpnFailureState(boolean isFailed) {
        ConnectionState failState = isFailed ? ConnectionState.FAILED : ConnectionState.DISCONNECTED;
        VpnState.getInstance().state = failState;

        progressAnimator.progressBar.setProgress(0);
        progressAnimator.progressBar.setVisibility(View.GONE);
        progressAnimator.animatorSet.cancel();
        progressAnimator.callback.onResult(isFailed);

        ArmadaCharonVpnService.cancelNotification(getApplicationContext());
    }

    /**
     * Called by the state service for each tunnel state change. The switch reads vpnService, so it
     * relies on the binding still being set.
     */
    @Override
    public void stateChanged() {
        switch (vpnService.state) {
            case DISCONNECTED:
                // A disconnect right after CONNECTING counts as a failed attempt. The first one
                // retries the permission step, waiting 5 seconds if the attempt began under 2
                // seconds ago. The second marks the attempt failed and resets the count. For
                // example, failures at 1.5 s and then 10 s give a delayed retry, then the
                // reconnect button.
                if (connectResultState == 0) {
                    retryCount ++;
                    if (retryCount < 2) {
                        if (System.currentTimeMillis() - connectStartTime < 2 * 1000) {
                            mainHandler.postDelayed(this::prepareVpnPermission, 5000);
                        } else {
                            prepareVpnPermission();
                        }
                    } else {
                        setVpnFailureState(true);
                        retryCount = 0;
                    }
                } else {
                    // A disconnect after a connection or a user stop cancels the auto-disconnect
                    // timer and shows the plain disconnected state.
                    AutoDisconnectScheduler.cancelAutoDisconnect();
                    setVpnFailureState(false);
                }
                // Reset on every DISCONNECTED report, so a later stray report does not start
                // another retry.
                connectResultState = -1;
                break;
            case CONNECTING:
                // Marks that the service reached CONNECTING, so a following DISCONNECTED counts as
                // a failed attempt.
                connectResultState = 0;
                break;
            case CONNECTED:
                VpnState.getInstance().state = ConnectionState.CONNECTED;
                // A startTime of 0 makes onFinish start the timer from now.
                VpnState.getInstance().startTime = 0;
                progressAnimator.progressBar.setProgress(10000);
                progressAnimator.progressBar.setVisibility(View.GONE);
                // end() jumps the progress animation to its final state before the connected UI is
                // shown.
                progressAnimator.animatorSet.end();
                progressAnimator.callback.onFinish();
                // Without a user name: fetch servers again and reconnect once a name is stored.
                if (prefs.getString("USER_NAME", null) == null) {
                    mainHandler.postDelayed(() -> {
                        AccountApi accountApi = new AccountApi();
                        Context applicationContext = getApplicationContext();
                        ServerConfig accountConfig = CommonUtils.createServerConfig();
                        new ServerCheckTask(accountApi,
                                applicationContext,
                                prefs,
                                accountConfig).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }, 3000);

                    mainHandler.postDelayed(() -> {
                        String userName = prefs.getString("USER_NAME", null);
                        if(userName == null) {
                            return;
                        }

                        if (checkRegionBlocked()) {
                            return;
                        }

                        if (!isVpnConnected()) {
                            return;
                        }

                        stopVpnService();
                        mainHandler.postDelayed(() -> {
                            adReady = false;
                            onTimerFinished();
                        }, 600);
                    }, TimeUnit.MINUTES.toMillis(2));
                }

                // Marks a completed connection, so the next DISCONNECTED is treated as a normal
                // disconnect, and clears the retry count.
                connectResultState = 1;
                retryCount = 0;
                // Only connects started by toggleConnection or a location change set adReady.
                // Automatic reconnects and connects after the background ad skip the rate
                // counters, the dialogs and the interstitial.
                if (adReady) {
                    /* Count connections for the rate and share dialogs. */
                    RateManager rateManager = RateManager.instance;
                    if (rateManager != null) {
                        Context rateContext = rateManager.appContext;
                        if (rateContext != null) {
                            SharedPreferences ratePrefs = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
                            // The day index is whole days since install. A day index above the
                            // stored last connect day restarts the count at 1; otherwise the count
                            // goes up. For example, a first connect on day 3 after last connecting
                            // on day 2 stores 1, and a second connect on day 3 stores 2.
                            long installDate = ratePrefs.getLong("android_rate_install_date", 0L);
                            // Restart the count at one on a new day.
                            int rateConnectCount = (int) ((new Date().getTime() - installDate) / DateUtils.DAY_IN_MILLIS)
                                    > ratePrefs.getInt("android_rate_last_connect_date", 0)
                                    ? 1 : ratePrefs.getInt("android_rate_connect_count", 0) + 1;
                            SharedPreferences.Editor countEditor = ratePrefs.edit();
                            countEditor.putInt("android_rate_connect_count", rateConnectCount);
                            countEditor.apply();
                            long installDate2 = ratePrefs.getLong("android_rate_install_date", 0L);
                            int lastConnectDate = (int) ((new Date().getTime() - installDate2) / DateUtils.DAY_IN_MILLIS);
                            SharedPreferences.Editor dateEditor = ratePrefs.edit();
                            dateEditor.putInt("android_rate_last_connect_date", lastConnectDate);
                            dateEditor.apply();
                            // The post-click counter goes up only after the rate threshold flag
                            // was set and while the share dialog has not yet been shown.
                            if (ratePrefs.getBoolean("android_rate_is_click_greater_than_threshold", false)
                                    && ratePrefs.getBoolean("android_rate_is_never_show_share_dialog", true)) {
                                int afterClickCount = ratePrefs.getInt("android_rate_connect_count_after_click", 0) + 1;
                                SharedPreferences.Editor afterClickEditor = ratePrefs.edit();
                                afterClickEditor.putInt("android_rate_connect_count_after_click", afterClickCount);
                                afterClickEditor.apply();
                            }
                        }
                    }

                    if (RateManager.shouldShowRateDialog() && !isFinishing()) {
                        RateManager rateDialogManager = RateManager.instance;
                        if (!isFinishing()) {
                            // The dialog observes the activity lifecycle, and its cancel listener
                            // reports back to the rate manager.
                            RatingDialog ratingDialog = new RatingDialog(this, rateDialogManager.dialogBuilder);
                            getLifecycle().addObserver(ratingDialog);
                            ratingDialog.setOnCancelListener(
                                    new DialogCancelListener(rateDialogManager, this, ratingDialog));
                            ratingDialog.show();
                        }
                    }

                    if (RateManager.instance != null && !isFinishing()) {
                        RateManager shareManager = RateManager.instance;
                        SharedPreferences sharePrefs = shareManager.appContext
                                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
                        // The share dialog appears once the post-click count reaches
                        // shareConnectThreshold. Storing false for the never-show key afterwards
                        // keeps it from appearing again.
                        if (sharePrefs.getBoolean("android_rate_is_never_show_share_dialog", true)
                                && sharePrefs.getInt("android_rate_connect_count_after_click", 0)
                                >= shareManager.shareConnectThreshold
                                && !isFinishing()) {
                            ShareDialog.Options shareOptions = new ShareDialog.Options(this);
                            new ShareDialog(this, shareOptions).show();
                            SharedPreferences.Editor shareEditor = getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                                    .edit();
                            shareEditor.putBoolean("android_rate_is_never_show_share_dialog", false);
                            shareEditor.apply();
                        }
                    }

                    // The interstitial is shown only while the app is in the foreground, and
                    // adReady is cleared so this connection shows no second ad.
                    if (shouldShowAd() && AppLifeCycle.getInstance().inForeground) {
                        ((InterstitialManager)adLoader).showInterstitial(this);
                        adReady = false;
                    }
                }

                // Counts every CONNECTED report, whatever adReady is. Guides appear only when no
                // rate dialog is due: the server guide on the first connection and the settings
                // guide on the third.
                int connectCount = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences()
                        .getInt("armada_connect_count", 0);
                SharedPrefs.SharedPrefsHolder.INSTANCE.edit()
                        .putInt("armada_connect_count", ++connectCount)
                        .apply();
                if (!RateManager.shouldShowRateDialog()) {
                    switch (connectCount) {
                        case 1:
                            // The server guide appears only if the user never opened the location
                            // screen and auto select is still chosen.
                            if (!SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getBoolean("already_click_location_activity", false)
                                    && prefs.getString("SelectedServerSid", "0001").equals("0001")) {
                                View selectServerView = findViewById(R.id.server_selection);
                                View serversMenuView = findViewById(R.id.servers_menu_item);
                                if (selectServerView != null && serversMenuView != null) {
                                    int[] location = new int[2];
                                    serversMenuView.getLocationOnScreen(location);
                                    // Centers the selection view under the servers menu item. For
                                    // example, an item at x=900 px and 96 px wide with a 120 px
                                    // view gives 900 + 48 - 60 = 888.
                                    int targetX = location[0]
                                            + serversMenuView.getWidth() / 2
                                            - selectServerView.getWidth() / 2;

                                    Locale locale = Locale.getDefault();
                                    int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
                                    // In right-to-left layouts the view is re-anchored to the
                                    // parent's right and end edge before the translation is
                                    // applied.
                                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                        ViewGroup.LayoutParams layoutParams = selectServerView.getLayoutParams();
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
                                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        selectServerView.setLayoutParams(params);
                                    }
                                    selectServerView.setTranslationX(targetX);

                                    showGuideView(selectServerView, R.string.tip_select_server_location, "server_guide_view");
                                    // introView is non-null only when showGuideView built the
                                    // guide. The hand is then added after the icon has been laid
                                    // out.
                                    if (introView != null) {
                                        View locationIcon = findViewById(R.id.servers_menu_item);
                                        if (locationIcon != null) {
                                            locationIcon.post(() -> {
                                                int[] loc = new int[2];
                                                locationIcon.getLocationOnScreen(loc);

                                                ImageView handAnimation = new ImageView(this);
                                                handAnimation.setImageResource(R.drawable.hand_icon);

                                                int animationSize = CommonUtils.dpToPx(this, 30);
                                                ViewGroup.LayoutParams layoutParams =
                                                        new ViewGroup.LayoutParams(animationSize, animationSize);
                                                // Use 50dp if unable to obtain ActionBar height.
                                                int defaultActionBarHeight = CommonUtils.dpToPx(this, 50);
                                                TypedValue tv = new TypedValue();
                                                // The action bar height comes from the theme, or 50
                                                // dp if the attribute cannot be resolved. The hand
                                                // is centered on the icon horizontally and placed
                                                // one action bar height below its top. For example,
                                                // x=900, width 96 and size 90 give a left margin of
                                                // 903.
                                                int actionBarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                                                        ? TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())
                                                        : defaultActionBarHeight;
                                                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                                                marginParams.setMargins(loc[0] - animationSize / 2 + locationIcon.getWidth() / 2,
                                                        actionBarHeight + loc[1],
                                                        0,
                                                        0);
                                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginParams);
                                                Locale handLocale = Locale.getDefault();
                                                int handLayoutDirection = TextUtils.getLayoutDirectionFromLocale(handLocale);
                                                // In right-to-left locales the hand's gravity is
                                                // END.
                                                if (handLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                                    params.gravity = Gravity.END;
                                                }
                                                handAnimation.setLayoutParams(params);
                                                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                                                decorView.addView(handAnimation);
                                                // Stored in settingGuide, so dismissGuide and
                                                // onUserDismissed can stop it.
                                                settingGuide = new GuideAnimation(handAnimation, this);
                                                if (settingGuide.animatorSet != null) {
                                                    settingGuide.animatorSet.start();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            // Same placement as the server guide, anchored on the settings button
                            // instead of the menu item.
                            View openSettingsBtn = findViewById(R.id.btn_open_settings);
                            if (openSettingsBtn != null) {
                                showGuideView(openSettingsBtn, R.string.tip_adjust_settings, "setting_guide_view");
                                if (introView != null) {
                                    View settingIcon = findViewById(R.id.btn_open_settings);
                                    if (settingIcon != null) {
                                        settingIcon.post(() -> {
                                            int[] location = new int[2];
                                            settingIcon.getLocationOnScreen(location);

                                            ImageView handAnimation = new ImageView(this);
                                            handAnimation.setImageResource(R.drawable.hand_icon);

                                            int animationSize = CommonUtils.dpToPx(this, 30);
                                            ViewGroup.LayoutParams layoutParams =
                                                    new ViewGroup.LayoutParams(animationSize, animationSize);
                                            // Use 50dp if unable to obtain ActionBar height.
                                            int defaultActionBarHeight = CommonUtils.dpToPx(this, 50);
                                            TypedValue tv = new TypedValue();
                                            int actionBarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                                                    ? TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())
                                                    : defaultActionBarHeight;
                                            int leftMargin = location[0] - animationSize / 2 + settingIcon.getWidth() / 2;
                                            int topMargin = actionBarHeight + location[1];
                                            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                                            marginParams.setMargins(leftMargin, topMargin, 0, 0);
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginParams);
                                            Locale locale = Locale.getDefault();
                                            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
                                            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                                params.gravity = Gravity.END;
                                            }
                                            handAnimation.setLayoutParams(params);
                                            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                                            decorView.addView(handAnimation);
                                            settingGuide = new GuideAnimation(handAnimation,
                                                    this);
                                            if (settingGuide.animatorSet != null) {
                                                settingGuide.animatorSet.start();
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Shows a single intro overlay on the given view, with dot animation and the given text,
     * tagged with usageId and reporting back to this activity. Any exception while building leaves
     * introView null and shows nothing. The guide hand code depends on that null check.
     */
    public final void showGuideView(@NonNull View view, @StringRes int textId, String usageId) {
        MaterialIntroView.Builder builder;

        try {
            builder = new MaterialIntroView.Builder(this)
                    .setFocusType(FocusType.MINIMUM)
                    .setDelayMillis(100)
                    .enableDotAnimation(true)
                    .setInfoText(getString(textId))
                    .setTarget(view)
                    .setListener(this)
                    .setUsageId(usageId);
        } catch (IllegalArgumentException illegalArgumentException) {
            introView = null;
            return;
        } catch (Exception exception) {
            introView = null;
            return;
        }

        try {
            introView = builder.build();
        } catch (IllegalArgumentException illegalArgumentException) {
            introView = null;
        } catch (Exception exception) {
            introView = null;
        }

        if (introView != null) {
            builder.show();
        }
    }

    @Override
    public void onUserDismissed() {
        // When the user dismisses the intro, the hand animation next to it is stopped too.
        dismissGuide();
    }

    /**
     * Dismisses a visible intro view. fullMode also sets it GONE, which onResume uses before
     * showing an ad.
     */
    public final void hideIntroView(boolean fullMode) {
        if (introView != null && introView.getVisibility() == View.VISIBLE) {
            introView.dismiss();
            if (fullMode) {
                introView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the stored request and clears its id. Nothing happens when there is no WorkManager
     * or no request has been enqueued.
     */
    public final void cancelPingWork(WorkManager workManager) {
        if (workManager != null && pingWorkId != null) {
            workManager.cancelWorkById(pingWorkId);
            pingWorkId = null;
        }
    }
}
