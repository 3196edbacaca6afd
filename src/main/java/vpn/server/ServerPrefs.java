/*
 * Builds a VpnConfig with default connection settings, persists the user's chosen server and picks
 * the tunnel MTU from the stored country.
 */
package vpn.server;

import android.content.SharedPreferences;

import app.util2.CommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ServerPrefs {

    /**
     * Port is set to 443 after fillConfig, which does not touch it; each call draws a fresh server
     * ip.
     */
    public static VpnConfig createVpnConfig(final SharedPreferences prefs) {

        final VpnConfig cfg = new VpnConfig();

        cfg.serverIp = ServerManager.randomServerIp();

        cfg.username = "vpnuser@mail.example";
        cfg.password = "YOUR_VPN_PASSWORD";

        cfg.serverName = "USA-NY";

        fillConfig(cfg, prefs);

        cfg.port = 443;

        return cfg;

    }

    public static void fillConfig(final VpnConfig cfg, final SharedPreferences prefs) {

        // An absent CA_FLAG_1 reads as 0 and selects the first certificate reference; any other
        // value selects the second.
        int caFlag = prefs.getInt("CA_FLAG_1", 0);
        String defaultCA;

        if(caFlag == 0) {
            defaultCA = "local:5efe613132716236baffbdeb498392b7e1a3ba55";
        }else{
            defaultCA = "local:359a209748dbda8a61296d1f338f64c9cb590a1c";
        }

        cfg.caCertificate = defaultCA;
        cfg.protocol = 0x0;
        cfg.appMode = VpnConfig.AppMode.SELECTED_APPS_DISABLE;
        // A new random session id is generated on every call.
        cfg.sessionId = UUID.randomUUID();
        cfg.version = 1;
    }

    public static void saveSelectedServer(final SharedPreferences prefs, final Server server) {
        String name = server.getCityName();
        String country = server.getCountryName();
        String flag = server.getCountryCode();

        // The check on flag comes first, so an auto-select entry with a null city does not throw;
        // any other server with a null city throws. Auto-select entries are stored as "Auto
        // Select".
        if ("default_flag".equals(flag) || name.isEmpty()) {
            name = country;
        } else{
            name = CommonUtils.concat3(country, " - ", name);
        }

        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SelectedServerName", name);
        // parseServers reads this key back to restore selectedServer.
        edit.putString("SelectedServerSid", server.getSid());

        edit.putString("SelectedServerCountryCode", server.getCountryCode());

        edit.apply();
    }

    /**
     * Returns 1280 for the listed country codes and 1360 otherwise; a missing country reads as
     * null, which the list does not contain, giving 1360.
     */
    public static Integer getMtu(final SharedPreferences prefs) {
        int mtu = 1360;
        String country = prefs.getString("country", null);

        List<String> lowMtuCountriesList = Arrays.asList("EG", "IQ", "VN", "DZ", "MA", "TM");

        if (lowMtuCountriesList.contains(country)) {
            mtu = 1280;
        }

        return mtu;
    }

}
