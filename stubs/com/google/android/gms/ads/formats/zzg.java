// Stand-in for the Google Mobile Ads SDK native ad view (com.google.android.gms.ads.formats.zzg).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class zzg extends FrameLayout {
    public zzg(Context context) {
        super(context);
    }
}
