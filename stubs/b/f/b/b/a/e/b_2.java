package b.f.b.b.a.e;

import android.content.Context;

/**
 * Stand-in for the app-bundle library's missing-splits check (obfuscated name kept): hands out
 * the checker for an application context.
 */
public class b_2 {
    public static Object a(Context context) {
        return new d_2(context.getApplicationContext());
    }
}
