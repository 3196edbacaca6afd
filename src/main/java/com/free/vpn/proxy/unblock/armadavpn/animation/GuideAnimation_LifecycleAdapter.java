/*
 * Routes lifecycle events to a GuideAnimation: ON_START calls onStart, ON_STOP calls onStop, other
 * events do nothing, and an onAny call returns at once. When a MethodCallsLogger is given, each
 * call runs only if the logger approves it, so a method already called in this dispatch is
 * skipped.
 */
package com.free.vpn.proxy.unblock.armadavpn.animation;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GuideAnimation_LifecycleAdapter implements GeneratedAdapter {

    public final GuideAnimation guide;

    public GuideAnimation_LifecycleAdapter(GuideAnimation guide) {
        this.guide = guide;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                guide.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                guide.onStop();
            }
            return;
        }
    }
}
