package com.shared.app;

import android.app.Application;

/**
 * Common application base of the maker's apps. ArmadaApplication adds its setup on top.
 */
public class BaseApplication extends Application {
}
