package b.f.b.b.a.a;

import android.content.Context;

// Stands in for the play-core library's context module (obfuscated b.f.b.b.a.a.l3): holds the
// context the runtime works in.
public class l3 {
    public final Context context;

    public l3(Context context) {
        this.context = context;
    }
}
