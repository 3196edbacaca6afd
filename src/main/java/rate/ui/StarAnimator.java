/*
 * Plays the star reveal. Each image scales in one after another, then all switch picture at once,
 * then the center view pulses and slides toward the last image endlessly while the last image
 * pulses too. The constructor does not start this itself because the slide distance depends on
 * laid-out positions. Instead it posts a LayoutRunnable, which posts an AnimationStarter, which
 * fills translateX and translateY and then calls start.
 */
package rate.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class StarAnimator implements ValueAnimator.AnimatorUpdateListener {

    //所有圆点的ImageView
    public List<ImageView> images;
    //圆点切换使用的图片资源
    public final int[] imageResources;
    //动态修改位置
    public int translateX, translateY;
    //动画集
    public AnimatorSet mainAnimator, scaleSet;
    // 中心点
    public ImageView centerView;

    public StarAnimator(List<ImageView> images, ImageView centerView, int[] imageResources) {
        this.images = images;
        this.centerView = centerView;
        this.imageResources = imageResources;
        //创建动画集合
        mainAnimator = new AnimatorSet();
        // Requires a non-empty list; the last image is the target of the center view's slide.
        ImageView lastImageView = images.get(images.size() - 1);
        centerView.post(new LayoutRunnable(this, lastImageView, centerView));
    }

    /**
     * 组装并启动动画：依次放大各圆点，再切换图片，最后循环缩放和平移中心点
     */
    public void start() {
        List<Animator> showAnimators = new ArrayList<>();
        List<Animator> switchAnimators = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // Each image starts hidden at scale 0 showing imageResources[1], so the later switch
            // to imageResources[0] is visible.
            images.get(i).setScaleX(0f);
            images.get(i).setScaleY(0f);
            images.get(i).setImageResource(imageResources[1]);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
            // Each image takes 200 ms in sequence, e.g. five images take 1 s before the switch
            // phase.
            showAnimators.add(ObjectAnimator.ofPropertyValuesHolder(images.get(i), scaleX, scaleY).setDuration(200));
            // A single-value ofInt reports i, so onAnimationUpdate knows which image to switch;
            // played together, they all switch at the same moment.
            ValueAnimator data = ValueAnimator.ofInt(i);
            data.addUpdateListener(this);
            switchAnimators.add(data);
        }
        centerView.setScaleY(0f);
        centerView.setScaleX(0f);
        PropertyValuesHolder centerScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder centerScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator centerScale = ObjectAnimator.ofPropertyValuesHolder(centerView, centerScaleX, centerScaleY).setDuration(1000);
        centerScale.setInterpolator(new DecelerateInterpolator());
        // Infinite REVERSE repeats make the center view grow and shrink for 1 s each way, so
        // mainAnimator never ends on its own.
        centerScale.setRepeatCount(ValueAnimator.INFINITE);
        centerScale.setRepeatMode(ValueAnimator.REVERSE);
        PropertyValuesHolder moveX = PropertyValuesHolder.ofFloat("translationX", 0f, translateX);
        PropertyValuesHolder moveY = PropertyValuesHolder.ofFloat("translationY", 0f, translateY);
        ObjectAnimator centerMove = ObjectAnimator.ofPropertyValuesHolder(centerView, moveX, moveY).setDuration(1000);
        centerMove.setRepeatCount(ValueAnimator.INFINITE);
        centerMove.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator lastScale = ObjectAnimator.ofPropertyValuesHolder(images.get(images.size() - 1),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f))
                .setDuration(1000);
        lastScale.setInterpolator(new AccelerateInterpolator());
        lastScale.setRepeatCount(ValueAnimator.INFINITE);
        lastScale.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet showSet = new AnimatorSet();
        showSet.playSequentially(showAnimators);
        AnimatorSet switchSet = new AnimatorSet();
        switchSet.playTogether(switchAnimators);
        scaleSet = new AnimatorSet();
        scaleSet.playTogether(centerScale, centerMove, lastScale);
        mainAnimator.playSequentially(showSet, switchSet, scaleSet);
        // Cancels a run in progress before restarting from the first phase.
        if (mainAnimator.isRunning()) {
            mainAnimator.cancel();
        }
        mainAnimator.start();
    }


    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The center view is shown once the switch phase sends updates.
        centerView.setVisibility(View.VISIBLE);
        // 获取当前索引
        int index = (int) animation.getAnimatedValue();
        // 切换图片的效果
        images.get(index).setImageResource(imageResources[0]);
    }
}
