/*
 * Plain mutable bean with three fields and matching getters and setters; nothing is validated and
 * every field starts null.
 */
package com.shared.app.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the proxy filter grids show it.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
