/*
 * Lists the four connection states that VpnState tracks.
 */
package app.vpn.util;

public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    FAILED,
}
