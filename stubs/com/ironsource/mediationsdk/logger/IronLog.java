package com.ironsource.mediationsdk.logger;

import android.util.Log;

// Stands in for the ironSource SDK's log channels IronLog: verbose writes to the channel's tag.
public enum IronLog {
    /**
     * Only INTERNAL and verbose, unlike the SDK's several channels.
     */
    INTERNAL;

    public void verbose(String msg) {
        Log.v("IronSource " + name(), msg);
    }
}
