package app.util;

import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

// Stands in for the animation library's point parser (obfuscated h0): [x, y] times scale.
public class h0 implements s0<PointF> {
    public static final h0 a = new h0();

    public PointF a(JsonElement json, float scale) {
        // Only an array is read in this stub, while the library also reads an {x, y} object.
        JsonArray xy = json.getAsJsonArray();
        return new PointF(xy.get(0).getAsFloat() * scale, xy.get(1).getAsFloat() * scale);
    }
}
