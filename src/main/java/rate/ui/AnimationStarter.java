/*
 * Measures the on-screen positions of the last star image and the center view. It stores in the
 * StarAnimator the translation that moves the center view's midpoint onto the last image's
 * midpoint, then starts that animator.
 */
package rate.ui;

public class AnimationStarter implements Runnable {

    public final LayoutRunnable layoutRunnable;

    public AnimationStarter(LayoutRunnable layoutRunnable) {
        this.layoutRunnable = layoutRunnable;
    }

    @Override
    public void run() {
        //获取地方的坐标
        int[] lastImageLocation = new int[2];
        layoutRunnable.lastImage.getLocationOnScreen(lastImageLocation);

        int[] centerLocation = new int[2];
        layoutRunnable.centerView.getLocationOnScreen(centerLocation);

        // Example: last image at x=300 with width 40 and center at x=100 with width 60 gives
        // 300-100-30+20 = 190, the gap between the two midpoints.
        int delta = lastImageLocation[0] - centerLocation[0] - layoutRunnable.centerView.getWidth() / 2;
        layoutRunnable.starAnimator.translateX = delta + layoutRunnable.lastImage.getWidth() / 2;

        delta = lastImageLocation[1] - centerLocation[1] - layoutRunnable.centerView.getHeight() / 2;
        layoutRunnable.starAnimator.translateY = delta + layoutRunnable.lastImage.getHeight() / 2;

        layoutRunnable.starAnimator.start();
    }
}
