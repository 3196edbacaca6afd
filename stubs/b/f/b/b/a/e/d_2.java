package b.f.b.b.a.e;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the app-bundle library's missing-splits checker (obfuscated name kept). a() is
 * true when the manifest says the app needs its split APKs
 * (meta-data com.android.vending.splits.required) and none of them is installed.
 */
public class d_2 {
    public final Context context;

    public d_2(Context context) {
        this.context = context;
    }

    public boolean a() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean required = info.metaData != null
                    && info.metaData.getBoolean("com.android.vending.splits.required", false);
            return required && (info.splitNames == null || info.splitNames.length == 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
