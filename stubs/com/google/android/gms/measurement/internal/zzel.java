package com.google.android.gms.measurement.internal;

import android.util.Log;

// Stands in for the measurement SDK's internal logger: zzd() errors, zzk() warnings, zzj() info.
public class zzel {
    public final zzej error = new zzej(Log.ERROR);
    public final zzej warning = new zzej(Log.WARN);
    public final zzej info = new zzej(Log.INFO);

    public zzej zzd() {
        return error;
    }

    public zzej zzk() {
        return warning;
    }

    public zzej zzj() {
        return info;
    }
}
