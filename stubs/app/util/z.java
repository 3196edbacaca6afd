package app.util;

import com.google.gson.JsonElement;

// Stands in for the animation library's integer parser (obfuscated z): a number, or the first
// number of an array, times scale, rounded.
public class z implements s0<Integer> {
    public static final z a = new z();

    public Integer a(JsonElement json, float scale) {
        return Math.round(t.a.a(json, scale));
    }
}
