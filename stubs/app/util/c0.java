package app.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import b.a.a.a0.a_2;
import b.a.a.f_2;
import b.a.a.y.t0.b_2;
import b.a.a.y.t0.c_2;

// Stands in for the animation library's keyframes parser (obfuscated c0). Reads one property,
// {"k": value} or {"k": [{"t": frame, "s": start, "e": end, "h": 1}, ...]}: a static value gives
// one keyframe for the whole animation; keyframes end where the next one starts, and one without
// an end value (or a hold, h 1) ends on the next start value (or its own).
public class c0 {
    // multiDimensional: the values are vectors; arrays go to the parser whole either way.
    public static <T> List<a_2<T>> a(c_2 reader, f_2 composition, float scale, s0<T> parser, boolean multiDimensional) throws b_2 {
        // The multiDimensional argument and each keyframe's "i"/"o" easing go unused in this stub,
        // while the library reads them into the keyframe's interpolators.
        List<a_2<T>> keyframes = new ArrayList<>();
        JsonElement k;
        try {
            JsonElement property = JsonParser.parseReader(reader);
            k = property.isJsonObject() ? property.getAsJsonObject().get("k") : property;
            if (k == null) {
                return keyframes;
            }
            if (k.isJsonArray() && k.getAsJsonArray().size() > 0 && k.getAsJsonArray().get(0).isJsonObject()) {
                JsonArray frames = k.getAsJsonArray();
                for (JsonElement e : frames) {
                    JsonObject f = e.getAsJsonObject();
                    T start = f.has("s") ? parser.a(f.get("s"), scale) : null;
                    boolean hold = f.has("h") && f.get("h").getAsInt() == 1;
                    T end = hold ? start : (f.has("e") ? parser.a(f.get("e"), scale) : null);
                    keyframes.add(new a_2<>(composition, start, end, f.get("t").getAsFloat(), null));
                }
                // The last keyframe always stays in this stub, while the library drops a last
                // keyframe that lacks a start or end value when there are two or more.
                for (int i = 0; i < keyframes.size() - 1; i++) {
                    a_2<T> kf = keyframes.get(i);
                    a_2<T> next = keyframes.get(i + 1);
                    kf.endFrame = next.startFrame;
                    if (kf.endValue == null) {
                        kf.endValue = next.startValue;
                    }
                }
            } else {
                T value = parser.a(k, scale);
                keyframes.add(new a_2<>(composition, value, value, 0f, null));
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | IndexOutOfBoundsException | NullPointerException e) {
            throw new b_2("Unreadable keyframes: " + e.getMessage());
        }
        return keyframes;
    }
}
