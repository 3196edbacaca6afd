/*
 * Settings screen whose click handler opens ArmadaAboutActivity for the about button; clicks on
 * any other view id do nothing.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.content.Intent;
import android.view.View;

import com.free.vpn.proxy.unblock.armadavpn.R;
import com.albevo.common.activity.SettingsActivity;

public class ArmadaSettingsActivity extends SettingsActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.about_button) {
            Intent intent = new Intent(this, ArmadaAboutActivity.class);
            startActivity(intent);
        }
    }
}
