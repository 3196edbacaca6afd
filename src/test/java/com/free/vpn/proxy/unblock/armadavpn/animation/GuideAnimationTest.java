/*
 * Checks that GuideAnimation ties its animatorSet to the owner's lifecycle. The animation is idle
 * after create, runs after start, stops on stop and runs again on the next start. stopAndHide
 * stops it, sets the view to GONE and ends the lifecycle link, so later start calls leave it idle.
 */
package com.free.vpn.proxy.unblock.armadavpn.animation;

import static org.junit.Assert.*;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideAnimationTest {

    @Test
    public void followsOwnerLifecycle() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        View hand = new View(activity);
        GuideAnimation guide = new GuideAnimation(hand, activity);
        assertFalse(guide.animatorSet.isRunning());
        controller.start();
        assertTrue(guide.animatorSet.isRunning());
        // Resume and pause leave the animation running; only stop halts it.
        controller.resume().pause().stop();
        assertFalse(guide.animatorSet.isRunning());
        controller.start();
        assertTrue(guide.animatorSet.isRunning());
        // stopAndHide is called while the animation is running, so the assertions that follow show
        // that it stops the animation rather than find it already stopped.
        guide.stopAndHide(activity);
        assertFalse(guide.animatorSet.isRunning());
        assertEquals(View.GONE, hand.getVisibility());
        controller.stop().start();                         // no longer observed
        assertFalse(guide.animatorSet.isRunning());
    }
}
