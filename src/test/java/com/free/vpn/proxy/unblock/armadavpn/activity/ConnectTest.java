/*
 * Covers the connect button from start to finish: the wait for registration, consent, the VPN
 * service starting, the connected UI, the notification and auto-disconnect work, and then the
 * disconnect. It also covers a cut at the end of the account lifetime, a single retry after an
 * early drop, reconnecting to a newly picked server, the ways a tap is refused, and the
 * notification's broadcast actions. The daemon's state is read from AppHost.stateService, and its
 * config from charon.log in the files dir, whose server and name entries show what was connected
 * to. Most tests set ShadowVpnService's prepare result to null to act as if consent was granted
 * earlier, so no consent activity comes between.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import app.allezo.AccountApi;
import app.util.CommonUtils;
import app.vpn.util.AutoDisconnectScheduler;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import com.free.vpn.proxy.unblock.armadavpn.R;
import java.io.File;
import java.nio.file.Files;
import lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;
import android.preference.PreferenceManager;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends MainScreenCase {
    /**
     * Fetched in open so assertions can look up notification id 6296, the connection notification.
     */
    NotificationManager notifications;

    void open() throws Exception {
        open(false);                                   // the splash was shown before
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Android's part once the app asked for the VPN service: runs it until it is connected. */
    void connect() throws Exception {
        // Waits for CONNECTED, then runs 200 ms more so the screen can react to the state change.
        assertTrue(AppHost.until(() -> AppHost.stateService.state == ConnectionState.CONNECTED));
        AppHost.run(200);
    }

    String log() {
        try {
            // Gives "" while the log does not exist yet, so contains checks fail instead of
            // throwing.
            return new String(Files.readAllBytes(new File(activity.getFilesDir(), "charon.log").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void connectsThenDisconnects() throws Exception {
        open();
        // registration has not answered yet: the tap waits for it (LoginWaitTask)
        activity.prefs.edit().remove("USER_NAME").commit();
        activity.connectButton.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Grants the VPN consent that the tap requested.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        AppHost.run(8000);                                // the task has looked twice
        AppHost.runServices();
        // No VPN service yet, because the tap is still waiting for a registration.
        assertNull(AppHost.vpnService);
        // Registers directly through AccountApi, after which the waiting task finds the user and
        // goes on to connect.
        assertTrue(new AccountApi().registerWithFallback(activity, activity.prefs, CommonUtils.createServerConfig()));
        connect();
        assertTrue(activity.prefs.getString("USER_NAME", "").startsWith("Nimbus_"));
        assertEquals(ConnectionState.CONNECTED, AppHost.stateService.state);
        assertEquals(View.VISIBLE, activity.timerView.getVisibility());
        assertEquals(activity.getString(R.string.disconnect), activity.connectButton.getText().toString());
        assertTrue(log().contains("server=\"127.0.0.1\""));
        assertNotNull(shadowOf(notifications).getNotification(6296));
        // A non-null workId shows an auto-disconnect was scheduled; the disconnect below must
        // clear it again.
        assertNotNull(AutoDisconnectScheduler.workId);

        // The second tap disconnects; the runs around runServices let the stop reach the service
        // and the state come back.
        activity.connectButton.performClick();
        AppHost.run(200);
        AppHost.runServices();
        AppHost.run(500);
        assertEquals(ConnectionState.DISCONNECTED, AppHost.stateService.state);
        assertEquals(activity.getString(R.string.connect), activity.connectButton.getText().toString());
        assertNull(shadowOf(notifications).getNotification(6296));
        assertNull(AutoDisconnectScheduler.workId);
    }

    @Test
    public void storedUserWithoutNotificationIsCutAtTheEndOfItsLifetime() throws Exception {
        // The lifetime is in minutes; the loop below allows up to 12 minutes of looper time for
        // the cut.
        server.lifetime = "2";                                   // minutes: cut after one
        open();
        // With open_notification false, the connection must not post notification 6296.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("open_notification", false).commit();
        ShadowVpnService.setPrepareResult(null);                 // consent given before
        activity.connectButton.performClick();
        AppHost.run(1000);
        connect();
        assertNull(shadowOf(notifications).getNotification(6296));
        // Each pass moves the main looper a minute and sleeps so background work and its retries
        // can run, stopping as soon as the state leaves CONNECTED.
        for (int i = 0; i < 12 && AppHost.stateService.state == ConnectionState.CONNECTED; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);     // the work and its retries
            Thread.sleep(300);
            AppHost.run(1000);
        }
        assertEquals(ConnectionState.DISCONNECTED, AppHost.stateService.state);
        assertEquals(activity.getString(R.string.connect), activity.connectButton.getText().toString());
    }

    /** Counts the starts of the VPN service the app asked for since the last call. */
    int vpnStarts() {
        int n = 0;
        Intent intent;
        // Drains the shadow application's queue of started services, so each call counts only the
        // starts since the previous call; other services are skipped.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().endsWith("ArmadaCharonVpnService")) n++;
        }
        return n;
    }

    @Test
    public void aDropWhileConnectingIsRetriedOnceThenShown() throws Exception {
        open();
        ShadowVpnService.setPrepareResult(null);
        activity.connectButton.performClick();
        AppHost.run(100);
        assertEquals(1, vpnStarts());
        // CONNECTING followed at once by DISCONNECTED models the daemon dying while it connects.
        AppHost.stateService.setState(ConnectionState.CONNECTING);
        AppHost.stateService.setState(ConnectionState.DISCONNECTED);   // died within 2 s
        // No start after 4800 ms, but one after 5200 ms, so the retry delay lies between those
        // two.
        AppHost.run(4800);
        assertEquals(0, vpnStarts());
        AppHost.run(400);
        assertEquals(1, vpnStarts());                                  // the retry, 5 s later
        AppHost.stateService.setState(ConnectionState.CONNECTING);
        AppHost.stateService.setState(ConnectionState.DISCONNECTED);
        // A second early drop brings no further start within 6 s: only one retry, then FAILED and
        // the reconnect label.
        AppHost.run(6000);
        assertEquals(0, vpnStarts());
        assertEquals(app.vpn.util.ConnectionState.FAILED, VpnState.getInstance().state);
        assertEquals(activity.getString(R.string.reconnect), activity.connectButton.getText().toString());
    }

    @Test
    public void pickingAServerWhileConnectedReconnectsToIt() throws Exception {
        open();
        ShadowVpnService.setPrepareResult(null);
        activity.connectButton.performClick();
        connect();
        // The first connection uses the auto entry.
        assertTrue(log().contains("name=\"Auto Select\""));
        shadowOf(activity).clickMenuItem(R.id.servers_menu_item);
        ActivityController<LocationActivity> location = AppHost.openStarted(main, LocationActivity.class);
        AppHost.run(200);
        RecyclerView list = location.get().findViewById(R.id.server_recycler_view);
        // Position 2 is a real server rather than the auto entry; its shown name is kept to match
        // against the log.
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        String picked = ((TextView) row.findViewById(R.id.location_name_text)).getText().toString();
        row.performClick();
        assertTrue(location.get().isFinishing());
        AppHost.closeTop(location, main);
        // Grants the consent the reconnect asked for.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // it stops, then connects again to the picked server
        assertTrue(AppHost.until(() -> AppHost.stateService.state == ConnectionState.CONNECTED
                && log().contains("name=\"" + picked + "\"")));
    }

    @Test
    public void refusalsOfATap() throws Exception {
        // A minimum build of 100 makes the tap show the tips dialog instead of connecting.
        server.minBuild = 100;                                 // the server wants a newer build
        open();
        activity.connectButton.performClick();
        AppHost.run(100);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertTrue(title.getText().toString().startsWith(activity.getString(R.string.tips_dialog_title)));
        ShadowDialog.getLatestDialog().dismiss();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap only toasts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.connectButton.performClick();
        assertEquals(activity.getString(R.string.please_connect_internet), ShadowToast.getTextOfLatestToast());

        // A stored country of cn makes the tap show a dialog that cannot be cancelled.
        activity.prefs.edit().putString("country", "cn").commit();
        activity.connectButton.performClick();
        AppHost.run(100);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(blocked).isCancelable());
        // the dialog's end exits the app: the host sees the process exit
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            blocked.findViewById(R.id.tv_confirm).performClick();
            AppHost.run(100);
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // None of the refused taps started the VPN service.
        assertEquals(0, vpnStarts());
    }

    @Test
    public void notificationActions() throws Exception {
        open();
        ShadowVpnService.setPrepareResult(null);
        activity.connectButton.performClick();
        connect();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Local broadcasts of the notification's actions: cancel removes notification 6296, and
        // open posts it again with the connected status text.
        broadcasts.sendBroadcast(new Intent("action_notification_cancel"));
        AppHost.run(100);
        assertNull(shadowOf(notifications).getNotification(6296));
        broadcasts.sendBroadcast(new Intent("action_notification_open"));
        AppHost.run(100);
        assertTrue(shadowOf(notifications).getNotification(6296).extras.getString(Notification.EXTRA_TEXT)
                .endsWith(activity.getString(R.string.status_connected)));
    }
}
