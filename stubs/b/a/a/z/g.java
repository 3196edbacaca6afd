package b.a.a.z;

import android.content.res.Resources;

// Stands in for the animation library's utilities (obfuscated b.a.a.z.g): a() is the display's
// dp scale, by which sizes in the animation's JSON are multiplied.
public class g {
    public static float a() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
