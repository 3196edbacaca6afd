/*
 * Holds process-wide connection state in a lazily created singleton; getInstance uses
 * double-checked locking on a volatile field so that only one instance is built.
 */
package app.vpn.util;

public final class VpnState {
    public static volatile VpnState instance;

    public boolean reconnectEnabled = true;
    public ConnectionState state = ConnectionState.DISCONNECTED;
    public long startTime;

    public static VpnState getInstance() {
        if (instance == null) {
            synchronized (VpnState.class) {
                if (instance == null) {
                    instance = new VpnState();
                }
            }
        }
        return instance;
    }
}
