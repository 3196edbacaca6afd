/*
 * Share screen that, after the parent has built its views, resizes the QR code image to a 240 dp
 * square, converted to pixels for the device's screen density.
 */
package com.free.vpn.proxy.unblock.armadavpn.activity;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.vpn.proxy.unblock.armadavpn.R;
import app.util.CommonUtils;
import com.albevo.common.activity.ShareActivity;

public class ArmadaShareActivity extends ShareActivity {
    @Override
    public void initView() {
        super.initView();
        ImageView ivLogo = findViewById(R.id.share_qr_code);
        ViewGroup.LayoutParams layoutParams = ivLogo.getLayoutParams();
        int widthAndHeight = CommonUtils.dpToPx(this, 240.0f);
        layoutParams.height = layoutParams.width = widthAndHeight;
        ivLogo.setLayoutParams(layoutParams);
    }
}
