/*
 * WorkManager job that pings synchronously: doWork runs on the worker's background thread, and
 * pingServers does its work on the thread that calls it.
 */
package com.free.vpn.proxy.unblock.armadavpn.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tunnel.vpn.client.app.lib.ping.PingManager;

/**
 * The periodic ping job: one ping round over the listed servers (MainActivity schedules the next).
 */
public class PingWorker extends Worker {

    public PingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The result is success even when every server is unreachable, so no retry follows.
        PingManager.PingHolder.INSTANCE.pingServers(getApplicationContext());
        return Result.success();
    }
}
