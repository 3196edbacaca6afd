// Stand-in for the IKEv2 VPN daemon's VpnService (outside code that can't be had: the native
// daemon and its library). For each profile it moves the state service CONNECTING, writes the
// settings it would hand the daemon to mLogFile and, after the handshake time, CONNECTED (a null
// profile: DISCONNECTED). It opens no tunnel.
package com.flashsocket.vpn.wine.logic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.vpn.network.ConfigBuilder;
import lib.vpn.ipsec.android.logic.VpnStateService;
import vpn.server.VpnConfig;

import java.io.FileWriter;
import java.io.IOException;

public abstract class CharonVpnService extends VpnService implements Runnable, VpnStateService.TunnelListener {

    /**
     * Set when the daemon's native library fails to load. The stand-in loads none.
     */
    public static boolean libraryError;

    public String mLogFile;
    public String mAppDir;
    public Thread mConnectionHandler;
    public VpnStateService mService;
    public VpnConfig mNextProfile;
    public boolean mProfileUpdated;
    public boolean mTerminate;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /** How long the IKE handshake takes, as the daemon's would. */
    public static long handshakeMillis = 1500;
    /** Counts profiles: a newer one (or a disconnect) drops a handshake still under way. */
    public volatile int mAttempt;

    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.TunnelBinder) service).getService();
            mService.listeners.add(CharonVpnService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Hands the profile to the connection thread; null disconnects.
     */
    public synchronized void setNextProfile(VpnConfig profile) {
        mNextProfile = profile;
        mProfileUpdated = true;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            VpnConfig profile;
            synchronized (this) {
                try {
                    while (!mProfileUpdated) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                mProfileUpdated = false;
                profile = mNextProfile;
            }
            int attempt = ++mAttempt;
            if (profile == null) {
                setState(VpnStateService.ConnectionState.DISCONNECTED);
                if (mTerminate) {
                    return;
                }
            } else {
                setState(VpnStateService.ConnectionState.CONNECTING);
                writeSettings(profile);
                // Every profile ends CONNECTED once handshakeMillis passes. Unlike a real IKEv2
                // handshake, no bad server or credentials ever fail it here.
                mHandler.postDelayed(() -> {
                    if (attempt == mAttempt && mService != null) {
                        mService.setState(VpnStateService.ConnectionState.CONNECTED);
                    }
                }, handshakeMillis);
            }
        }
    }

    /**
     * The state service is moved on the main thread, where its listeners run.
     */
    public void setState(VpnStateService.ConnectionState state) {
        mHandler.post(() -> {
            if (mService != null) {
                mService.setState(state);
            }
        });
    }

    /**
     * The settings the daemon would be started with, written over mLogFile.
     */
    public void writeSettings(VpnConfig profile) {
        ConfigBuilder builder = new ConfigBuilder()
                .set("global.mtu", profile.mtu)
                .set("connection.server", profile.serverIp)
                .set("connection.port", profile.port)
                .set("connection.name", profile.serverName)
                .set("connection.username", profile.username)
                .set("connection.password", profile.password)
                .set("connection.certificate", profile.caCertificate)
                .set("connection.protocol", profile.protocol)
                .set("connection.session", profile.sessionId == null ? null : profile.sessionId.toString())
                .set("connection.version", profile.version)
                .set("connection.apps.mode", profile.appMode == null ? null : profile.appMode.name())
                .set("connection.apps.list", String.join(" ", profile.selectedApps));
        try (FileWriter writer = new FileWriter(mLogFile)) {
            writer.write(builder.build());
        } catch (IOException e) {
            // the state still moves, as the daemon would connect without its log
        }
    }

    @Override
    public void onDestroy() {
        mTerminate = true;
        setNextProfile(null);
        try {
            mConnectionHandler.join();
        } catch (InterruptedException e) {
        }
        if (mService != null) {
            mService.listeners.remove(this);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
