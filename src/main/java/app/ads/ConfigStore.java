/*
 * Builds a process-wide map of ad settings from JSON. The JSON comes first from an encrypted
 * string in shared preferences, and otherwise from a bundled asset. The constructor loads it once
 * per process, guarded by the static loaded flag. parseConfig clears and refills the static cache,
 * and getValue reloads from the asset whenever a key is missing. Keys are short names: s1/s3/s2
 * and n1/n3/n2 for the s and n places, layout for the id list of the c place, c4 for its switch,
 * and each listed id with its fresh_ twin.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.netconfig.AesCipher;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore implements ConfigSource {
    /**
     * Shared by all instances; values are String, Boolean or String[] depending on the key.
     */
    public static final Map<String, Object> cache = new HashMap<>();
    public Context context;
    public String assetName;
    public static boolean loaded = false;
    public static String freshPrefix = "fresh_";

    public ConfigStore(Context ctx, String assetName) {
        this.context = ctx;
        this.assetName = assetName;
        // Runs only for the first instance in a process; later instances reuse the static cache.
        if (!loaded) {
            // Prefer the stored encrypted config, fall back to the bundled asset
            SharedPreferences prefs = ctx.getSharedPreferences("electricity_config_data", Context.MODE_PRIVATE);
            String wrapped = prefs.getString("W2C5R8", null);
            String json = null;
            if (wrapped != null) {
                // Decrypts with a fixed IV and key; a null result sends control to the asset
                // fallback below.
                json = AesCipher.decrypt(wrapped, "YOUR_AES_IV_16B_", "YOUR_AES_KEY_16B");
            }
            if (json != null) {
                try {
                    parseConfig(new JSONObject(json));
                } catch (JSONException e) {
                    // Stored JSON that is malformed or lacks a required key is ignored in favour
                    // of the asset.
                    ConfigStore.loadFromAssets(ctx, assetName);
                }
            } else {
                ConfigStore.loadFromAssets(ctx, assetName);
            }
            loaded = true;
        }
    }

    public static void loadFromAssets(Context ctx, String name) {
        try {
            InputStream is = ctx.getAssets().open(name);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            JSONObject json = new JSONObject(new String(buffer, "UTF-8"));
            parseConfig(json);
        } catch (IOException | JSONException e) {
            // Any read or parse failure becomes an unchecked exception, so the calling constructor
            // or getValue fails with it.
            throw new RuntimeException("init ads config error, check ads config in assert folder");
        }
    }

    public static void parseConfig(JSONObject json) throws JSONException {
        JSONObject placesObj = json.getJSONObject("places");
        JSONObject singleObj = placesObj.getJSONObject("s");
        String sId = singleObj.getString("id");
        String sFreshId = singleObj.getString("fresh_id");
        // f equal to 0 stores true under s2; any other number stores false.
        boolean sEnabled = singleObj.getInt("f") == 0;

        JSONObject clusterObj = placesObj.getJSONObject("c");
        JSONArray idsJson = clusterObj.getJSONArray("ids");
        String[] ids = null;
        if (idsJson != null) {
            ids = new String[idsJson.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = idsJson.optString(i);
            }
        }
        int rVal = clusterObj.getInt("r");
        // Only r equal to 1 sets c4, which InterstitialManager checks before reloading after a
        // dismissal.
        boolean cEnabled = rVal == 1;

        // Clearing first means no key from an earlier parse survives, so a missing n block leaves
        // n1 to n3 absent.
        cache.clear();
        cache.put("s1", sId);
        cache.put("s3", sFreshId);
        cache.put("s2", sEnabled);
        cache.put("layout", ids);
        cache.put("c4", cEnabled);

        JSONObject idsObj = json.getJSONObject("ids");
        // Each listed id needs its own object under the top-level ids object, holding id and
        // fresh_id strings; for example, layout ["a","b"] stores a, fresh_a, b and fresh_b.
        for (String id : ids) {
            JSONObject idObj = idsObj.getJSONObject(id);
            String val = idObj.getString("id");
            cache.put(id, val);

            String freshVal = idsObj.getJSONObject(id).getString("fresh_id");
            cache.put(ConfigStore.freshPrefix + id, freshVal);
        }

        // The n block is optional: if it or any field is missing, the JSONException is swallowed
        // and none of n1, n3 or n2 is stored.
        try {
            JSONObject nObj = placesObj.getJSONObject("n");
            String nId = nObj.getString("id");
            String nFreshId = nObj.getString("fresh_id");
            boolean nEnabled = nObj.getInt("f") == 0;
            cache.put("n1", nId);
            cache.put("n3", nFreshId);
            cache.put("n2", nEnabled);
        } catch (JSONException e) {
        }
    }

    public final Object getValue(String key) {
        Object val = cache.get(key);
        // A missing key reloads the whole asset, replacing values that came from preferences; a
        // key absent there still returns null.
        if (val == null) {
            ConfigStore.loadFromAssets(this.context, this.assetName);
            val = cache.get(key);
        }
        return val;
    }
}
