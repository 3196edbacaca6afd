package app.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

// Stands in for the animation library's colour parser (obfuscated o): [r, g, b] or [r, g, b, a]
// in 0..1 (or 0..255 when any part is above 1) to an ARGB int. Colours are not scaled.
public class o implements s0<Integer> {
    public static final o a = new o();

    public Integer a(JsonElement json, float scale) {
        JsonArray c = json.getAsJsonArray();
        double r = c.get(0).getAsDouble();
        double g = c.get(1).getAsDouble();
        double b = c.get(2).getAsDouble();
        double alpha = c.size() > 3 ? c.get(3).getAsDouble() : 1;
        // In this stub, alpha must also be at most 1 for anything to be scaled; the library
        // decides from r, g, b alone and truncates instead of rounding.
        if (r <= 1 && g <= 1 && b <= 1 && alpha <= 1) {
            r *= 255;
            g *= 255;
            b *= 255;
            alpha *= 255;
        }
        return ((int) Math.round(alpha) << 24) | ((int) Math.round(r) << 16) | ((int) Math.round(g) << 8) | (int) Math.round(b);
    }
}
