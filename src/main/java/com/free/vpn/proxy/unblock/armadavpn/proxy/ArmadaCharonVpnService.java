/*
 * Runs the IPsec VPN service on top of CharonVpnService. It turns start intents into connect or
 * disconnect requests and mirrors the connection state in one status notification. onCreate starts
 * the connection thread, binds ArmadaVpnStateService and registers a local broadcast receiver.
 * onStartCommand briefly enters the foreground, then passes setNextProfile either a loaded profile
 * or null for a disconnect. stateChanged reacts to mService.state by posting "connecting" or
 * "connected" notifications, and on the first connect it schedules auto-disconnect. The static
 * helpers share foregroundNotification and notification id 6296, so showing, checking and
 * cancelling all act on the same entry.
 */
package com.free.vpn.proxy.unblock.armadavpn.proxy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.client.core.base.common.vpn.profile.ProfileLoader;
import app.vpn.util.AutoDisconnectScheduler;
import app.prefs.SharedPrefs;
import app.util2.CommonUtils;
import vpn.server.ServerManager;
import vpn.server.VpnConfig;
import lib.vpn.ipsec.android.logic.VpnStateService;

import com.flashsocket.vpn.wine.logic.CharonVpnService;
import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;
import com.ironsource.sdk.mediation.R;

import java.io.File;

/**
 * Armada VPN service that shows connection status notifications and schedules auto-disconnect.
 */
public class ArmadaCharonVpnService extends CharonVpnService implements AutoDisconnectScheduler.AutoDisconnectCallback {

    /**
     * The last notification built, shared across instances. showStatusNotification replaces it on
     * each call, and onStartCommand reuses it so startForeground always has a notification to
     * show.
     */
    public static Notification foregroundNotification;
    /**
     * Set again on each connect request and cleared after the first CONNECTED state is handled.
     * Later CONNECTED callbacks therefore neither repost the notification nor schedule
     * auto-disconnect again. volatile makes the writes visible across threads.
     */
    public volatile boolean notifyOnConnect = true;
    /**
     * A main-looper handler, created lazily in onStartCommand and reused for each delayed
     * stopForeground.
     */
    public Handler handler;
    /**
     * Handles the local actions registered in onCreate. Cancel drops foreground state and the
     * notification, and open redisplays the status for the current state. The third action
     * disconnects by calling onStartCommand directly with a DISCONNECT intent, so no service start
     * is needed.
     */
    public final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent rawIntent) {
            String action = rawIntent.getAction();
            if ("action_notification_cancel".equals(action)) {
                stopForeground(true);
                cancelNotification(getApplicationContext());
            } else if ("action_notification_open".equals(action)) {
                VpnStateService service = getService(ArmadaCharonVpnService.this);
                // mService stays null until the bound state service is available, and in that case
                // the open action does nothing.
                if (service == null) return;

                VpnStateService.ConnectionState connectionState = service.state;
                if (connectionState == VpnStateService.ConnectionState.CONNECTING) {
                    notifyConnecting(getApplicationContext());
                } else if (connectionState == VpnStateService.ConnectionState.CONNECTED) {
                    Context serviceContext = getApplicationContext();
                    String title = getString(R.string.status_connected);
                    showStatusNotification(serviceContext, title);
                }
            } else if ("9DF09B87".equals(action)) {
                Intent disconnectIntent = new Intent(ArmadaCharonVpnService.this, ArmadaCharonVpnService.class);
                disconnectIntent.setAction("com.flashsocket.vpn.wine.CharonVpnService.DISCONNECT");
                // Passing -1 for flags and startId is harmless because onStartCommand reads
                // neither. The foreground steps still run because the intent is non-null.
                onStartCommand(disconnectIntent, -1, -1);
            }
        }
    };

    /**
     * Static accessor to the inherited mService, used by the anonymous receiver.
     */
    public static VpnStateService getService(ArmadaCharonVpnService service) {
        return service.mService;
    }

    public static void notifyConnecting(Context context) {
        String title = context.getString(R.string.status_connecting);
        showStatusNotification(context, title);
    }

    @Override
    public void onCreate() {
        // Builds the log path as <filesDir> + separator + "charon.log".
        mLogFile = CommonUtils.appendTwo(new StringBuilder().append(getFilesDir().getAbsolutePath()), File.separator,
                "charon.log");
        mAppDir = getFilesDir().getAbsolutePath();
        // The service itself is the Runnable for the connection thread, which is started once per
        // service instance.
        mConnectionHandler = new Thread(this);
        mConnectionHandler.start();

        Intent intent = new Intent(this, ArmadaVpnStateService.class);
        // BIND_AUTO_CREATE creates ArmadaVpnStateService if it is not running, and
        // mServiceConnection receives the binding.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_notification_cancel");
        intentFilter.addAction("action_notification_open");
        intentFilter.addAction("9DF09B87");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app's process reach it. onDestroy unregisters it.
        localBroadcastManager.registerReceiver(notificationReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(notificationReceiver);
        // Cancels any pending auto-disconnect so that it cannot fire after the service is gone.
        AutoDisconnectScheduler.cancelAutoDisconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A service started with startForegroundService must call startForeground on API 26+.
            // It is therefore called for every non-null intent, disconnects included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A placeholder built only when no status notification exists yet.
                if (foregroundNotification == null) {
                    String title = getString(R.string.app_name);
                    String message = getString(R.string.notification_permission_required);
                    foregroundNotification = buildNotification(getApplicationContext(), b -> b
                            .setContentText(message).setContentTitle(title));
                }
                startForeground(6296, foregroundNotification);
                // On API 30+ leave foreground state after a short delay instead of immediately
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (handler == null) {
                        // Each call posts its own delayed stop on the shared handler.
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.postDelayed(() -> stopForeground(true), 1000);
                } else {
                    stopForeground(true);
                }
            }
            if ("com.flashsocket.vpn.wine.CharonVpnService.DISCONNECT".equals(intent.getAction())) {  // Disconnect
                // A null profile tells the connection thread to tear down the current connection.
                setNextProfile(null);
            } else {  // Connect
                // Re-armed so that the next CONNECTED state posts the notification and schedules
                // auto-disconnect.
                notifyOnConnect = true;
                VpnConfig config = ProfileLoader.loadProfile(getApplicationContext(),
                        getSharedPreferences("VPNSelfPrefs", MODE_PRIVATE));

                // A profile with no server address gets a random one from ServerManager before it
                // is handed over.
                if (config.serverIp == null) {
                    config.serverIp = ServerManager.randomServerIp();
                }
                setNextProfile(config);
            }
        }
        // After the process is killed, the system does not restart the service with a null intent,
        // which the code above would ignore anyway.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task clears the notification, stops the service and then kills the
        // whole app process, which ends the VPN with it. Exceptions during stopping are ignored.
        stopForeground(true);
        cancelNotification(getApplicationContext());
        super.onTaskRemoved(rootIntent);

        try {
            stopSelf();
            Process.killProcess(Process.myPid());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void stateChanged() {
        if (mService != null) {
            switch (mService.state) {
                case CONNECTED:
                    // Runs only for the first CONNECTED state after a connect request.
                    if (notifyOnConnect) {
                        String title = getString(R.string.status_connected);
                        showStatusNotification(getApplicationContext(), title);
                        notifyOnConnect = false;

                        // When open_notification is false, showStatusNotification posts nothing.
                        // Any remaining foreground state and the id 6296 notification are then
                        // removed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getBoolean("open_notification", true)) {
                            stopForeground(true);
                            cancelNotification(getApplicationContext());
                        }

                        SharedPreferences serverPreferences = getApplicationContext().getSharedPreferences("VPNSelfPrefs",
                                Context.MODE_PRIVATE);

                        // Passes this as the callback, so onAutoDisconnect later disconnects and
                        // stops the service.
                        AutoDisconnectScheduler.scheduleAutoDisconnect(getApplicationContext(), serverPreferences, this);
                    }
                    break;
                case CONNECTING:
                    // If a notification with id 6296 is already active, for example the
                    // placeholder still showing within the 1000 ms window, no connecting
                    // notification is posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean found = false;
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                                if (notification.getId() == 6296) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            return;
                        }
                        String title = getApplicationContext().getString(R.string.status_connecting);
                        showStatusNotification(getApplicationContext(), title);
                    }
            }
        }
    }

    /**
     * Creates the silent, low-importance channel whose id is the package name. This is the same id
     * buildNotification uses, so the channel must exist before notifications are posted on API
     * 26+.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            String channelId = context.getPackageName();

            if (notificationManager != null) {
                String channelName = context.getString(R.string.notification_channel_name);
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.setDescription(context.getString(R.string.notification_channel_description));
                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static Notification buildNotification(@NonNull Context context, NotificationConfigurer configurer) {
        // FLAG_IMMUTABLE is added from API 23, where it exists. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for request code 1688 that is refreshed on each build.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending = PendingIntent.getActivity(context, 1688, new Intent(context, MainActivity.class), flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setWhen(0)
                .setContentIntent(pending);

        builder.setCategory(Notification.CATEGORY_SERVICE)
                .setLocalOnly(true);

        // If the status drawable cannot be set, the app's launcher icon is used instead.
        try {
            builder.setSmallIcon(R.drawable.ic_status_vpn);
        } catch (Exception e) {
            try {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            } catch (Exception e2) {
            }
        }

        // The caller's configurer runs after all the defaults, so it can override any of them.
        configurer.configure(builder);

        return builder.build();
    }

    /**
     * Rebuilds and stores the shared notification on every call, even when it is not posted.
     * Example: with no saved server the title is "<app_name> - Auto Select", and a status title T
     * gives the text "<status_title> T".
     */
    public static void showStatusNotification(Context context, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        foregroundNotification = buildNotification(context, (b) -> {
            SharedPreferences serverPreferences = context.getSharedPreferences("VPNSelfPrefs",
                    Context.MODE_PRIVATE);
            String serverName = serverPreferences.getString("SelectedServerName", "Auto Select");
            String contentTitle = context.getString(R.string.app_name) + " - " + serverName;
            String contentMessage = String.format("%s %s", context.getString(R.string.status_title), title);
            b.setContentTitle(contentTitle).setContentText(contentMessage);
        });
        // Posting depends on the open_notification preference, which defaults to true.
        if (notificationManager != null && SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getBoolean("open_notification", true)) {
            notificationManager.notify(6296, foregroundNotification);
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Uses the same id that startForeground and showStatusNotification use.
            notificationManager.cancel(6296);
        }
    }

    /**
     * Lets callers set the title and text on the builder that buildNotification prepares.
     */
    public interface NotificationConfigurer {
        void configure(NotificationCompat.Builder builder);
    }

    @Override
    public void onAutoDisconnect() {
        setNextProfile(null);
        stopSelf();
    }
}
