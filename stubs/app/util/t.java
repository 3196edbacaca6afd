package app.util;

import com.google.gson.JsonElement;

// Stands in for the animation library's float parser (obfuscated t): a number, or the first
// number of an array, times scale.
public class t implements s0<Float> {
    public static final t a = new t();

    public Float a(JsonElement json, float scale) {
        JsonElement n = json.isJsonArray() ? json.getAsJsonArray().get(0) : json;
        return n.getAsFloat() * scale;
    }
}
