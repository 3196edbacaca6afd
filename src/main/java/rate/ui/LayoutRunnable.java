/*
 * Run from a post on the center view, it posts an AnimationStarter to the last image, deferring
 * measurement by one more pass through that view's message queue.
 */
package rate.ui;

import android.widget.ImageView;

public class LayoutRunnable implements Runnable {

    public final StarAnimator starAnimator;
    public final ImageView lastImage, centerView;

    public LayoutRunnable(StarAnimator starAnimator, ImageView lastImage, ImageView centerView) {
        this.starAnimator = starAnimator;
        this.lastImage = lastImage;
        this.centerView = centerView;
    }

    @Override
    public void run() {
        lastImage.post(new AnimationStarter(this));
    }
}
