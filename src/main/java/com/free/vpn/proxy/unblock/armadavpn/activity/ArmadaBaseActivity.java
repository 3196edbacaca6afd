/*
 * Base for this app's screens: if the parent onCreate throws Resources.NotFoundException or
 * InflateException, it shows an exit dialog instead of letting the activity crash.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.InflateException;

import androidx.annotation.Nullable;

import app.util.CommonUtils;
import com.albevo.common.BaseActivity;

public abstract class ArmadaBaseActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Resources.NotFoundException | InflateException ignore) {
            CommonUtils.showExitDialog(this);
        }
    }
}
