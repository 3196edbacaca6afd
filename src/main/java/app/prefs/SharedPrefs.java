/*
 * Provides a lazily built singleton that hands out the app's default SharedPreferences and their
 * editor. Each call resolves the Application, preferring the cached CommonUtils.application and
 * otherwise looking it up by reflection and caching it.
 */
package app.prefs;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.CommonUtils;

public class SharedPrefs {

    private SharedPrefs() {
    }

    /**
     * 内部类
     */
    public static class SharedPrefsHolder {
        /**
         * Initialized on first access to the holder class.
         */
        public static final SharedPrefs INSTANCE = new SharedPrefs();
    }

    public final SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    public final SharedPreferences getPreferences() {
        // 优先使用缓存的Application，缺失时查找并缓存
        Application app = CommonUtils.application;
        if (app == null) {
            app = CommonUtils.getApplicationViaReflection();
            // Caches only if the field is still empty; a successful lookup is stored, otherwise
            // the result of a second lookup is.
            if (CommonUtils.application == null) {
                if (app == null) {
                    CommonUtils.application = CommonUtils.getApplicationViaReflection();
                } else {
                    CommonUtils.application = app;
                }
            }
        }
        return PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
    }

}
