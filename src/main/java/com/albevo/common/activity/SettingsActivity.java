/*
 * Binds two switches to boolean keys in the default preferences. initView fetches prefs and the
 * views, and initData shows the stored values and then writes each toggle back.
 */
package com.albevo.common.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

/**
 * The two switches the app reads from the default preferences: open_notification (on unless
 * turned off) and connect_when_start_app (off unless turned on). A subclass that is a
 * View.OnClickListener gets about_button's clicks.
 */
public class SettingsActivity extends BaseActivity {
    public CompoundButton notificationSwitch;
    public CompoundButton connectOnStartSwitch;
    public View aboutButton;
    public SharedPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_settings;
    }

    @Override
    public void initView() {
        // prefs is set here because initData, which runs next, reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificationSwitch = findViewById(R.id.switch_open_notification);
        connectOnStartSwitch = findViewById(R.id.switch_connect_when_start_app);
        aboutButton = findViewById(R.id.about_button);
        // Without a listening subclass the about button does nothing.
        if (this instanceof View.OnClickListener) {
            aboutButton.setOnClickListener((View.OnClickListener) this);
        }
    }

    @Override
    public void initData() {
        // The defaults mean a fresh install shows notification on and connect on start off before
        // any toggle.
        notificationSwitch.setChecked(prefs.getBoolean("open_notification", true));
        connectOnStartSwitch.setChecked(prefs.getBoolean("connect_when_start_app", false));
        // listeners are set after the stored values, so showing them writes nothing
        notificationSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("open_notification", checked).apply());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        connectOnStartSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("connect_when_start_app", checked).apply());
    }
}
