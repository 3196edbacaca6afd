/*
 * Does no work of its own for WorkManager: it asks to be retried on its first three runs and
 * reports success from the fourth run on.
 */
package com.albevo.common.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@Deprecated
public class AutoDisconnectWorker extends Worker {

    public AutoDisconnectWorker(@NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public @NonNull
    ListenableWorker.Result doWork() {
        // getRunAttemptCount is 0 on the first run, so counts 0, 1 and 2 return retry and count 3
        // returns success.
        if (getRunAttemptCount() > 2) {
            return ListenableWorker.Result.success();
        } else {
            return ListenableWorker.Result.retry();
        }
    }
}
