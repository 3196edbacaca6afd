// Stand-in for the Google Mobile Ads SDK native ad view holder (com.google.android.gms.ads.formats.zze):
// zza maps each registered view to its holder.
package com.google.android.gms.ads.formats;

import android.view.View;

import java.util.WeakHashMap;

public final class zze {
    public static final WeakHashMap<View, zze> zza = new WeakHashMap<>();
}
