package com.google.android.gms.measurement.internal;

// Stands in for the measurement SDK's internal service zzfv: zzay() is its logger.
public class zzfv {
    public final zzel logger = new zzel();

    public zzel zzay() {
        return logger;
    }
}
