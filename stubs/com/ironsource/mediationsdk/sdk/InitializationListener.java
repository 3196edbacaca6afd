// Stand-in for the ironSource SDK init listener (com.ironsource.mediationsdk.sdk.InitializationListener).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
