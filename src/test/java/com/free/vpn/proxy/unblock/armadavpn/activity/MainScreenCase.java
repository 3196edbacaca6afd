/*
 * Base class for main-screen tests. Before each test it starts a fresh host, and after each test
 * it closes the activity before stopping the server. Subclasses call open, which passes the splash
 * flag through the VpnState singleton before building the activity and then runs the host clock
 * for 500 ms.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import accountserver.AccountServer;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.AppHost;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests of the main screen: the host started around each (AppHost), the screen opened as the
 * launcher opens it.
 */
public abstract class MainScreenCase {
    public AccountServer server;
    public ActivityController<MainActivity> main;
    public MainActivity activity;

    @Before
    public void startHost() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopHost() {
        AppHost.close(main);
        AppHost.stop(server);
    }

    /** Opens the main screen; without the splash when it was shown before in this process. */
    public void open(boolean splash) throws Exception {
        // This is set before buildActivity so that the activity's setup already sees the value
        // chosen for this test.
        VpnState.getInstance().reconnectEnabled = splash;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // Runs work the activity posted during setup before the caller starts asserting.
        AppHost.run(500);
    }
}
