/*
 * Schedules a one-time WorkManager job that runs AutoDisconnectWorker after a delay read from
 * preferences, and reports the job's end through a callback. The manager and the id of the queued
 * request are kept in static fields shared by both methods, so cancelAutoDisconnect can cancel the
 * last request scheduled. Each schedule first cancels the previous request by id, and it also
 * enqueues under a fixed unique name with REPLACE, so at most one such job stays pending.
 */
package app.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.albevo.common.util.AutoDisconnectWorker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class AutoDisconnectScheduler {
    public static WorkManager workManager;
    public static UUID workId;

    /**
     * Cancels any scheduled auto-disconnect
     */
    public static void cancelAutoDisconnect() {
        // Does nothing until a schedule has stored both the manager and the id; clearing workId
        // makes repeated calls no-ops.
        if (workManager != null && workId != null) {
            workManager.cancelWorkById(workId);
            workId = null;
        }
    }

    /**
     * Callback interface for auto-disconnect events
     */
    public interface AutoDisconnectCallback {
        void onAutoDisconnect();
    }

    /**
     * Schedules auto-disconnect work with given delay
     *
     * @param context    Context used to obtain the WorkManager
     * @param pref       SharedPreferences for config
     * @param callback   Callback to invoke on disconnect
     */
    public static void scheduleAutoDisconnect(Context context, SharedPreferences pref, AutoDisconnectCallback callback) {
        WorkManager manager;
        try {
            manager = WorkManager.getInstance(context);
            workManager = manager;
        } catch (IllegalStateException unused) {
            manager = null;
        }

        if (manager == null) {
            return;
        }

        String lifetime = pref.getString("lifetime", String.valueOf(30));
        String ovpnUser = pref.getString("USER_NAME", null);

        // lifetime is a decimal string counting minutes and defaults to 30; a non-numeric value
        // makes parseLong throw NumberFormatException.
        long remainingTime = Long.parseLong(lifetime);
        if (ovpnUser == null) {
            remainingTime = 6;
        }

        cancelAutoDisconnect();

        // One minute is subtracted: a lifetime of 30 gives a 29-minute delay, and with no
        // USER_NAME stored the delay is 5 minutes.
        long disconnectTimeInMinute = remainingTime - 1;
        OneTimeWorkRequest autoDisconnectWork = new OneTimeWorkRequest.Builder(AutoDisconnectWorker.class)
                .addTag("armada_auto_disconnect_work")
                .setInitialDelay(disconnectTimeInMinute, TimeUnit.MINUTES)
                .build();

        manager.enqueueUniqueWork(
                "armada_auto_disconnect_unique_name",
                ExistingWorkPolicy.REPLACE,
                autoDisconnectWork
        );

        workId = autoDisconnectWork.getId();

        LiveData<WorkInfo> liveData = manager.getWorkInfoByIdLiveData(workId);

        liveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo != null) {
                    // Check if work is completed
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED || workInfo.getState() == WorkInfo.State.FAILED) {
                        callback.onAutoDisconnect();
                    }

                    // Clean up observer if work is finished
                    if (workInfo.getState().isFinished()) {
                        liveData.removeObserver(this);
                    }
                }
            }
        });
    }
}
