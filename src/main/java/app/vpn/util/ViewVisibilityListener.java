/*
 * Applies a fixed visibility to a view once an animation ends, so the view is hidden or shown
 * after it animates, not before.
 */
package app.vpn.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewVisibilityListener extends AnimatorListenerAdapter {
    public final View view;
    public final int visibility;

    public ViewVisibilityListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visibility);
    }
}
