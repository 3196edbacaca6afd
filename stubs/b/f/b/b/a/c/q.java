package b.f.b.b.a.c;

import java.io.InputStream;

// Stands in for the play-core library's section stream (obfuscated b.f.b.b.a.c.q): one section
// of a data source; zzc() opens it.
public class q {
    public final p source;
    public final long offset;
    public final long length;

    public q(p source, long offset, long length) {
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    public InputStream zzc() {
        return source.a(offset, length);
    }
}
