/*
 * Reuses the shared about screen as is, under this app's class name.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import com.albevo.common.activity.AboutUsActivity;

public class ArmadaAboutActivity extends AboutUsActivity {
}
