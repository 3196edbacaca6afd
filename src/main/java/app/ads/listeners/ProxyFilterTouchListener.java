/*
 * A single shared touch listener that hands every touch event to ProxyFilterActivity.consumeTouch.
 */
package app.ads.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.free.vpn.proxy.unblock.armadavpn.activity.ProxyFilterActivity;

public final class ProxyFilterTouchListener implements View.OnTouchListener {
    public static final ProxyFilterTouchListener INSTANCE = new ProxyFilterTouchListener();

    private ProxyFilterTouchListener() {}

    @Override 
    public final boolean onTouch(View v, MotionEvent e) {
        ProxyFilterActivity.consumeTouch(v, e);
        // Returning true marks the event as consumed, so the view's own touch handling does not
        // run.
        return true;
    }
}
