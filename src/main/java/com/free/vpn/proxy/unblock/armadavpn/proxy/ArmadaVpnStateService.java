/*
 * Asks ArmadaCharonVpnService to disconnect when stopVpn is called, choosing how to reach it by
 * Android version and whether the app is in the foreground.
 */
package com.free.vpn.proxy.unblock.armadavpn.proxy;

import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.vpn.ipsec.android.logic.VpnStateService;

import com.free.vpn.proxy.unblock.armadavpn.AppLifeCycle;

public class ArmadaVpnStateService extends VpnStateService {
    @Override
    public void stopVpn() {
        Intent intent = new Intent(ArmadaVpnStateService.this, ArmadaCharonVpnService.class);
        intent.setAction("com.flashsocket.vpn.wine.CharonVpnService.DISCONNECT");
        try {
            // Before API 31, or while the app is in the foreground, the DISCONNECT intent is
            // delivered through a foreground-service start. An IllegalStateException from a
            // refused start is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || AppLifeCycle.getInstance().inForeground) {
                ContextCompat.startForegroundService(this, intent);
            } else {  // In background on Android 12+, ask the running service to disconnect itself
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("9DF09B87"));
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
