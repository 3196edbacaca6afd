package b.a.a.y.t0;

import java.io.IOException;

// Stands in for the animation library's JSON encoding exception (obfuscated b.a.a.y.t0.b):
// thrown when the JSON of a property can't be read.
public class b_2 extends IOException {
    public b_2(String message) {
        super(message);
    }
}
