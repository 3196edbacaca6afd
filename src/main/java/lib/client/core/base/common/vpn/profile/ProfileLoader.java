/*
 * Builds a fresh VpnConfig from SharedPreferences on every call. ServerManager picks the server,
 * and the stored name gives the username and password. ServerPrefs then adds its settings and the
 * MTU, and the filtered app list is set last.
 */
package lib.client.core.base.common.vpn.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.flashsocket.vpn.wine.utils.Utils;

import vpn.server.Server;
import vpn.server.ServerManager;
import vpn.server.ServerPrefs;
import vpn.server.VpnConfig;

public class ProfileLoader {

    /**
     * The profile for the selected server (the auto-select entry picks one at random), logged in
     * with the account that AccountApi registered, with the apps the proxy filter keeps out. A
     * missing server leaves serverIp null and port 0.
     */
    public static VpnConfig loadProfile(Context ctx, SharedPreferences prefs) {
        VpnConfig cfg = new VpnConfig();
        // Without a saved selection the sid "0001" is asked for.
        Server server = ServerManager.pickServer(ctx, prefs.getString("SelectedServerSid", "0001"), prefs);
        if (server != null) {
            cfg.serverIp = server.getIp();
            cfg.port = server.getPort();
            cfg.serverName = server.getCountryName();
        }
        String name = prefs.getString("USER_NAME", null);
        if (name != null) {
            // The password is the 9 characters at indices 6 to 14 of Utils.md5Hex of the name plus
            // a fixed suffix, reversed; without USER_NAME both fields stay null.
            cfg.username = name;
            // the password AccountApi registers for this name
            cfg.password = new StringBuilder(Utils.md5Hex(name + "PWD_SALT").substring(6, 15)).reverse().toString();
        }
        // Runs after the server fields are set; mtu and selectedApps, assigned next, replace
        // anything it put there.
        ServerPrefs.fillConfig(cfg, prefs);
        cfg.mtu = ServerPrefs.getMtu(prefs);
        cfg.selectedApps = Utils.getFilteredApps(ctx);
        return cfg;
    }
}
