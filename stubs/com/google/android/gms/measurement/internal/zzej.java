package com.google.android.gms.measurement.internal;

import android.util.Log;

// Stands in for the measurement SDK's internal log level writer: zza logs at its priority.
public class zzej {
    public final int priority;

    public zzej(int priority) {
        this.priority = priority;
    }

    public void zza(String msg) {
        Log.println(priority, "FA", msg);
    }
}
