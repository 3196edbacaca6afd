package b.f.b.b.a.c;

import java.io.IOException;

// Stands in for the play-core library's patch exception (obfuscated b.f.b.b.a.c.o): a patch in a
// format that can't be applied.
public class o extends IOException {
    public o(String message) {
        super(message);
    }
}
