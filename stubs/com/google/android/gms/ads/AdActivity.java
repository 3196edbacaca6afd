// Stand-in for the Google Mobile Ads SDK's full-screen ad activity (com.google.android.gms.ads.AdActivity).
// A plain placeholder page over the app: the ad reports shown when the page appears and
// dismissed when it closes (a tap or back).
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdActivity extends Activity {
    // The ad InterstitialAd.show hands over.
    public static InterstitialAd pending;
    public InterstitialAd ad;
    public boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        TextView page = new TextView(this);
        page.setText("Ad");
        page.setTextSize(48);
        page.setGravity(Gravity.CENTER);
        page.setTextColor(Color.BLACK);
        page.setBackgroundColor(Color.rgb(255, 235, 59));
        page.setOnClickListener(v -> finish());
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!reported && ad != null && ad.callback != null) {
            reported = true;
            // The SDK also reports impressions and clicks. This page reports only shown and
            // dismissed, and a tap closes it without counting a click.
            ad.callback.onAdShowedFullScreenContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reported && ad.callback != null) {
            ad.callback.onAdDismissedFullScreenContent();
        }
    }
}
