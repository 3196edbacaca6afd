package b.f.b.b.a.c;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

// Stands in for the play-core library's patch data source (obfuscated b.f.b.b.a.c.p): the old
// data a patch copies from. a(offset, length) gives the bytes of a section; a section past the
// end gives only the bytes there are.
public class p {
    public final byte[] data;

    public p(byte[] data) {
        this.data = data;
    }

    public InputStream a(long offset, long length) {
        int start = (int) Math.min(offset, data.length);
        int count = (int) Math.min(length, data.length - start);
        return new ByteArrayInputStream(data, start, count);
    }
}
