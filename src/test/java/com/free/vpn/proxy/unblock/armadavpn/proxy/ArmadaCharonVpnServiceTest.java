/*
 * Runs the IPsec VPN service together with the state service that the screens listen to. A
 * username preference and ServerManager.selectedServer are set up first. The state service
 * instance is registered for binding, and startCommand starts the connections. The test checks
 * that charon.log in the files dir carries the server and the username, then covers both
 * disconnect paths. In the background state.disconnect reaches the service directly; in the
 * foreground it starts the service with a DISCONNECT intent, which the test delivers itself. A
 * listener records every state change, so the order of transitions is checked at the end.
 */
package com.free.vpn.proxy.unblock.armadavpn.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.free.vpn.proxy.unblock.armadavpn.AppLifeCycle;

import lib.vpn.ipsec.android.logic.VpnStateService;
import lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vpn.server.Server;
import vpn.server.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class ArmadaCharonVpnServiceTest {

    /**
     * Each round sleeps 10 ms of real time and advances the main looper by 100 ms of fake time.
     * With at most 200 rounds this gives up to about 20 s of fake time, and the assertEquals
     * reports the state reached if the wanted one never comes.
     */
    static void await(VpnStateService service, ConnectionState state) throws InterruptedException {
        for (int i = 0; i < 200 && service.state != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(state, service.state);
    }

    @Test
    public void connectWritesSettingsAndDisconnectStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the preference at once, so the service can read "u1" when it builds its
        // settings.
        app.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE).edit().putString("USER_NAME", "u1").commit();
        Server server = new Server();
        server.setIp("127.0.0.1");
        server.setPort(4500);
        // selectedServer is static, which is why the test clears it again at the end.
        ServerManager.selectedServer = server;

        // the VPN service binds the state service, which the screens listen to
        ArmadaVpnStateService state = Robolectric.buildService(ArmadaVpnStateService.class).create().get();
        // Robolectric returns this binder when anything binds to ArmadaVpnStateService, so the VPN
        // service talks to this exact instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ArmadaVpnStateService.class), state.onBind(null));
        List<ConnectionState> seen = new ArrayList<>();
        // The listener reads state.state when it is called, so each entry in seen is the state at
        // that notification.
        state.listeners.add(() -> seen.add(state.state));
        ServiceController<ArmadaCharonVpnService> vpn =
                Robolectric.buildService(ArmadaCharonVpnService.class, new Intent()).create();
        // Idling the main looper delivers the pending service connection before the first
        // startCommand.
        shadowOf(Looper.getMainLooper()).idle();

        vpn.startCommand(0, 1);
        await(state, ConnectionState.CONNECTED);
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "charon.log").toPath()));
        // The whole log is the failure message, so a mismatch shows what was written. The server
        // and port lines must be adjacent and in that order.
        assertTrue(log, log.contains("server=\"127.0.0.1\"\nport=\"4500\"\n") && log.contains("username=\"u1\""));

        // in the background the state service asks the running VPN service by a local broadcast
        state.disconnect();
        await(state, ConnectionState.DISCONNECTED);

        // in the foreground it starts the VPN service with the disconnect action
        vpn.startCommand(0, 2);
        await(state, ConnectionState.CONNECTED);
        // inForeground selects the disconnect path: when it is true, state.disconnect starts the
        // VPN service instead of reaching it directly.
        AppLifeCycle.getInstance().inForeground = true;
        // Clearing the list means getNextStartedService returns the intent that disconnect() has
        // just started.
        shadowOf(app).clearStartedServices();
        state.disconnect();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.flashsocket.vpn.wine.CharonVpnService.DISCONNECT", stop.getAction());
        // Robolectric does not deliver started-service intents by itself, so the intent is handed
        // to the service through withIntent and startCommand.
        vpn.withIntent(stop).startCommand(0, 3);
        await(state, ConnectionState.DISCONNECTED);
        // Two full cycles give six transitions. Each one is recorded once and in order.
        assertEquals("[CONNECTING, CONNECTED, DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTED]", seen.toString());

        vpn.destroy();
        // These statics outlive the test, so they are set back for later tests.
        AppLifeCycle.getInstance().inForeground = false;
        ServerManager.selectedServer = null;
    }
}
