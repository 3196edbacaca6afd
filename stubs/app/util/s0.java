package app.util;

import com.google.gson.JsonElement;

// Stands in for the animation library's value parser (obfuscated s0): turns one JSON value of a
// property into its value, with sizes multiplied by scale.
public interface s0<T> {
    T a(JsonElement json, float scale);
}
