/*
 * Persists a successful account reply: the vpn list goes to ServerManager, sc goes to
 * Utils.saveServerConfig, and country and CA_FLAG_1 go to preferences. It also holds helpers for
 * the stored user name and the iron_flag switch.
 */
package app.allezo;

import android.content.Context;
import android.content.SharedPreferences;

import com.flashsocket.vpn.wine.utils.Utils;

import vpn.server.ServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStore {
    /**
     * Requires msg with an sc object and a vpn array; if either is missing, the JSONException
     * comes before anything is written.
     */
    public static boolean saveSession(final SharedPreferences prefs, final Context ctx, final JSONObject json) throws JSONException {

        final JSONObject messageData = json.getJSONObject("msg");
        final JSONObject serverSettings = messageData.getJSONObject("sc");
        final JSONArray serverList = messageData.getJSONArray("vpn");

        ServerManager.updateServers(ctx, serverList, prefs);
        Utils.saveServerConfig(prefs, serverSettings);
        final SharedPreferences.Editor editor = prefs.edit();

        // A missing country puts nothing; a missing ca still keeps country, and finally applies
        // whatever was put.
        try {
            editor.putString("country", messageData.getString("country"));
            editor.putInt("CA_FLAG_1", messageData.getInt("ca"));

        } catch (JSONException pe) {
            pe.getMessage();
        } finally {
            editor.apply();
        }

        return true;
    }

    public static void saveUserName(SharedPreferences prefs, String name) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_NAME", name);
        editor.apply();
    }

    public static String getUserName(SharedPreferences prefs, String defaultName) {
        return prefs.getString("USER_NAME", defaultName);
    }

    public static boolean isIronEnabled(SharedPreferences prefs) {
        // Any nonzero iron_flag counts as enabled, and an absent key reads as 0.
        return prefs.getInt("iron_flag", 0) != 0;
    }
}
