/*
 * Tracks whether the app is showing any activity, using two sources that feed one shared
 * singleton. Process-wide start and stop events set inForeground. Per-activity callbacks keep a
 * count of started activities, record the time of the latest stop, and note when MainActivity is
 * the first activity to start. The application class registers the same instance for both kinds of
 * event, so the public fields are read and written from these callbacks only.
 */
package com.free.vpn.proxy.unblock.armadavpn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;

public class AppLifeCycle implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Volatile is what makes the double-checked creation in getInstance work: without it another
     * thread could see a reference to an object that is not yet fully built.
     */
    public static volatile AppLifeCycle instance;
    public int startedActivityCount = 0;
    public long lastStopTime = 0;
    public boolean mainActivityStarted = false;
    public boolean inForeground = false;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static AppLifeCycle getInstance() {
        if (instance == null) {
            synchronized (AppLifeCycle.class) {
                if (instance == null) {
                    instance = new AppLifeCycle();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Driven by ProcessLifecycleOwner, so this flag follows the whole app rather than a single
        // activity.
        inForeground = true;
    }

    @Override
    public void onResume(@NonNull final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        inForeground = false;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Set only when MainActivity starts while no other activity is started, for example on
        // entry from the launcher. Nothing in this class ever clears it.
        if (startedActivityCount == 0 && activity instanceof MainActivity) {
            mainActivityStarted = true;
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Updated on every activity stop, not just the last one, so it holds the most recent stop
        // of any screen.
        lastStopTime = System.currentTimeMillis();
        startedActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

}
