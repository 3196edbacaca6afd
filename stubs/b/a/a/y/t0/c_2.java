package b.a.a.y.t0;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

// Stands in for the animation library's JSON reader (obfuscated b.a.a.y.t0.c): a streaming
// reader over the animation's JSON, here Gson's.
public class c_2 extends JsonReader {
    public c_2(Reader in) {
        super(in);
    }
}
