package com.free.vpn.proxy.unblock.armadavpn.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.CommonUtils;

/**
 * Reusable animation
 * Simple vertical translation with auto lifecycle management
 */
public class GuideAnimation implements LifecycleObserver {
    
    public View targetView;
    public AnimatorSet animatorSet;
    public float bounceDistance;
    
    /**
     * Constructor for vertical bounce animation with lifecycle management
     *
     * @param targetView The view to animate
     * @param lifecycleOwner The lifecycle owner (Activity or Fragment)
     */
    public GuideAnimation(@NonNull View targetView, @NonNull LifecycleOwner lifecycleOwner) {
        this.targetView = targetView;
        this.animatorSet = new AnimatorSet();
        // The 12 dp distance is converted to pixels, so the bounce has the same physical size on
        // every density.
        this.bounceDistance = CommonUtils.dpToPx(targetView.getContext(), 12);
        
        // The path 0 → distance → 0 ends each cycle where it began, so infinite repeats never
        // jump.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(targetView, "translationY", 0, bounceDistance, 0);
        translateY.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet = new AnimatorSet();
        animatorSet.play(translateY);
        
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The set's duration applies to the child animator: 1800 ms per down-and-up cycle.
        animatorSet.setDuration(1800);
        
        // If the owner is already started, registering delivers ON_START at once and the animation
        // begins.
        lifecycleOwner.getLifecycle().addObserver(this);
    }
    
    /**
     * Hide the view, end the animation and stop observing the lifecycle
     *
     * @param lifecycleOwner The lifecycle owner to remove observer from
     */
    public void stopAndHide(@NonNull LifecycleOwner lifecycleOwner) {
        if (targetView.getVisibility() == View.VISIBLE) {
            targetView.setVisibility(View.GONE);
        }
        
        if (animatorSet != null) {
            // end() rather than cancel() leaves the view at the animator's final value,
            // translationY 0.
            animatorSet.end();
        }

        lifecycleOwner.getLifecycle().removeObserver(this);
    }
    
    /**
     * Start the animation automatically when lifecycle starts
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The isRunning guard keeps a repeated ON_START from restarting the cycle from zero.
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }
    
    /**
     * End the animation automatically when lifecycle stops
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }
}
