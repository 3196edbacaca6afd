/*
 * Application entry point. It installs MultiDex, then skips all setup, including super.onCreate,
 * when the check on its first line returns true. In the main process only, it stores the
 * application context, adds a security provider and registers the AppLifeCycle singleton for
 * lifecycle events.
 */
package com.free.vpn.proxy.unblock.armadavpn;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import b.f.b.b.a.e.b_2;
import b.f.b.b.a.e.d_2;

import app.util.CommonUtils;
import com.network.core.base.security.SecurityProvider;
import com.shared.app.BaseApplication;
import app.vpn.util.VpnUtils;

import java.security.Security;

public class ArmadaApplication extends BaseApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        if (((d_2) b_2.a(this)).a()) {
            return;
        }
        super.onCreate();
        int pid = android.os.Process.myPid();
        String processName = VpnUtils.getProcessNameByPid(this, pid);
        // Any process whose name differs from the package name stops here, so the steps below run
        // in the main process only.
        if (!TextUtils.equals(processName, this.getPackageName())) {
            return;
        }
        Context context = getApplicationContext();
        if (CommonUtils.appContext == null) {
            CommonUtils.appContext = context.getApplicationContext();
        }
        Security.addProvider(new SecurityProvider());
        final AppLifeCycle lifecycle = AppLifeCycle.getInstance();
        this.registerActivityLifecycleCallbacks(lifecycle);
        // The same instance gets both per-activity callbacks and process-wide start and stop
        // events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycle);
    }
}
