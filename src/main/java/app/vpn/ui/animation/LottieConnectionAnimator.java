/*
 * Drives a Lottie connection animation by named markers. playTransition plays a one-shot segment,
 * and the shared listener then switches the view to an endless loop of the connecting segment. The
 * constructor loads the animation resource and starts the disconnect transition at once.
 */
package app.vpn.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class LottieConnectionAnimator {

    public final LottieAnimationView animationView;
    public final Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animation) {
            // The listener removes itself first so the endless loop it starts never calls back
            // here. playTransition adds the listener again before each one-shot segment.
            animationView.removeAnimatorListener(this);
            animationView.setMinAndMaxFrame("CONNECTING_START", "CONNECTING_END",false);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            animationView.setSpeed(0.8f);
            animationView.playAnimation();
        }
    };

    public LottieConnectionAnimator(@NonNull LottieAnimationView animationView) {
        this.animationView = animationView;
        // Raw Lottie animation resource
        this.animationView.setAnimation(2131689472);
        playTransition(false);
    }

    public void playTransition(boolean connecting) {
        animationView.addAnimatorListener(animationListener);
        if (!connecting) {
            // Start and end use the same marker, and the end is exclusive.
            animationView.setMinAndMaxFrame("DISCONNECT_START", "DISCONNECT_START", false);
        } else {
            animationView.setMinAndMaxFrame("CONNECTED_START", "CONNECTED_START",false);
        }
        animationView.setRepeatCount(0);
        animationView.playAnimation();
    }
}
