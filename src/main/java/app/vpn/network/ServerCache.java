/*
 * Caches JSON arrays by key in a private preferences file through one shared instance bound to the
 * application context. getInstance is the way to share it; putArray stores an array as text and
 * getArray parses it back.
 */
package app.vpn.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps JSON arrays (the server list) across restarts, in the preferences file "server_cache".
 */
public class ServerCache {
    public static ServerCache instance;
    public final Context context;
    public final SharedPreferences prefs;

    public ServerCache(Context ctx) {
        this.context = ctx;
        this.prefs = ctx.getSharedPreferences("server_cache", Context.MODE_PRIVATE);
    }

    public static synchronized ServerCache getInstance(Context ctx) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // never held; a different application context replaces the instance.
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ServerCache(app);
        }
        return instance;
    }

    /**
     * The stored array, null when none was stored or it no longer parses.
     */
    public JSONArray getArray(String key) {
        String json = prefs.getString(key, null);
        if (json == null) return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putArray(String key, JSONArray array) {
        // A null array stores null, which the preferences editor treats as removing the key, so
        // getArray then returns null; commit writes synchronously before returning.
        prefs.edit().putString(key, array == null ? null : array.toString()).commit();
    }
}
