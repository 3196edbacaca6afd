/*
 * A mutable holder with public fields and no validation. Unset fields keep Java defaults, and
 * selectedApps starts as an empty list. mtu is a boxed Integer, so it starts null rather than 0.
 */
package vpn.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One VPN profile: the server to reach, the account to log in with and the settings handed to the
 * VPN daemon. ServerPrefs.fillConfig and ProfileLoader fill it.
 */
public class VpnConfig {

    /**
     * Which apps the tunnel carries. SELECTED_APPS_DISABLE: every app except selectedApps.
     */
    public enum AppMode {
        SELECTED_APPS_DISABLE
    }

    public String serverIp;
    public int port;
    public String serverName;
    public String username;
    public String password;
    /**
     * Alias of the CA certificate, "local:" and a hex key id, see Utils.importCaCertificates.
     */
    public String caCertificate;
    public int protocol;
    public AppMode appMode;
    /**
     * Package names that appMode applies to.
     */
    public List<String> selectedApps = new ArrayList<>();
    /**
     * Starts null; nothing in this class assigns one.
     */
    public UUID sessionId;
    public int version;
    public Integer mtu;
}
