package com.google.android.gms.internal.ads;

import android.util.Log;

// Stands in for the ads SDK's internal logging helper zzciz: zzh logs an error with its cause.
public class zzciz {
    public static void zzh(String msg, Throwable t) {
        Log.e("Ads", msg, t);
    }
}
