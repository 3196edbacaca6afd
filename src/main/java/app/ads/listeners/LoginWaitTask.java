/*
 * Timer task that polls for a saved USER_NAME before starting the VPN service. Each run increments
 * the activity's startCount. Once a name exists or the count reaches 5, it posts startVpnService
 * through mainHandler and cancels the timer.
 */
package app.ads.listeners;

import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoginWaitTask extends TimerTask {

    public final MainActivity activity;
    public final Timer timer;

    public LoginWaitTask(MainActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.startCount++;
        String userName = this.activity.prefs.getString("USER_NAME", null);
        if (!(this.activity.startCount < 5 && userName == null)) {
            this.activity.mainHandler.post(() -> {
                this.activity.startVpnService();
            });
            // Cancelling from inside run lets the current run finish but stops all later runs of
            // this timer.
            this.timer.cancel();
            this.timer.purge();
        }
    }
}
