/*
 * Animates a ProgressBar's progress property in two stages played one after the other, and reports
 * the start of the sequence to a ProgressCallback. The constructor builds the set but does not
 * start it. callback must be assigned before the set starts, because onAnimationStart calls it
 * without a null check.
 */
package app.vpn.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.flashsocket.vpn.wine.utils.Utils;

public class ProgressAnimator implements AnimatorSet.AnimatorListener {
    public final ProgressBar progressBar;
    public AnimatorSet animatorSet;
    public ProgressCallback callback;

    public ProgressAnimator(ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.animatorSet = new AnimatorSet();
        // Quick jump to a random midpoint, then a slow crawl to the end
        int randomFirstStage = Utils.randomInRange(4000,6000);
        // The midpoint comes from Utils.randomInRange(4000, 6000). With a midpoint of 5000,
        // progress goes from 0 to 5000 in one second, then from 5000 to 10000 in fourteen seconds.
        // The bar's max must be 10000 for the bar to fill.
        ObjectAnimator jumpAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{0,randomFirstStage});
        jumpAnimator.setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator crawlAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{randomFirstStage,10000});
        crawlAnimator.setDuration(14000).setInterpolator(new DecelerateInterpolator());
        animatorSet.playSequentially(jumpAnimator, crawlAnimator);
        // This object is the listener, so its callbacks fire for the whole set, not for each
        // stage.
        this.animatorSet.addListener(this);
    }

    public interface ProgressCallback {
        void onProgressStart();

        void onFinish();

        void onResult(boolean failed);
    }


    @Override
    public void onAnimationStart(Animator animation) {
        this.callback.onProgressStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
