/*
 * Adapts MainActivity to SplashFragment.ActivityHost by storing the activity, and declares no
 * methods of its own.
 */
package app.ads.listeners;

import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;
import com.free.vpn.proxy.unblock.armadavpn.fragment.SplashFragment;

public class MainActivityCallback implements SplashFragment.ActivityHost {

    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }


}
