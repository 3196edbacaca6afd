package com.ironsource.sdk.utils;

import android.util.Log;

// Stands in for the ironSource SDK's logger: i logs at info level.
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
