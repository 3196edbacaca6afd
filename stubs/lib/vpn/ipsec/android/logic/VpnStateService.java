// Stand-in for the IKEv2 VPN library's state service (outside code that can't be had): a bound
// service holding the connection state that the daemon service moves and the screens listen to.
package lib.vpn.ipsec.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public class VpnStateService extends Service {

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    public interface TunnelListener {
        void stateChanged();
    }

    public class TunnelBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    public final TunnelBinder binder = new TunnelBinder();
    public final ArrayList<TunnelListener> listeners = new ArrayList<>();
    public volatile ConnectionState state = ConnectionState.DISCONNECTED;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called on the main thread. Every listener is told, even when the state is the same.
     */
    public void setState(ConnectionState newState) {
        state = newState;
        for (TunnelListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
    }

    /**
     * Asks the daemon service to drop the connection; it reports DISCONNECTED through setState.
     */
    public void disconnect() {
        stopVpn();
    }

    /**
     * The app's subclass starts its daemon service with the disconnect action.
     */
    public void stopVpn() {
    }
}
