/*
 * Lights up dot images one per step in a sequential animation and reports the step count to a
 * listener when it ends. The constructor builds the whole AnimatorSet and the caller starts it;
 * listener must be set before the end, since onAnimationEnd calls it directly.
 */
package rate.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画
 */
public class DotsAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public interface OnStepListener {
        void onStep(int step);
    }

    //所有圆点的ImageView
    public List<ImageView> images;
    //动画集
    public AnimatorSet animatorSet;
    //所有次数
    public int count;
    // 监听器
    public OnStepListener listener;
    //圆点切换使用的图片资源
    public final int[] imageResources;


    public DotsAnimator(List<ImageView> images, int count, int[] imageResources) {
        this.images = images;
        this.count = count;
        this.imageResources = imageResources;
        //创建动画集合
        animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A single-value ofInt animates to i, so the update callback receives i as the dot
            // index; each step takes 30 ms, e.g. count 5 lasts about 4×30+210 = 330 ms.
            ValueAnimator data = ValueAnimator.ofInt(i).setDuration(30);
            data.addUpdateListener(this);
            animators.add(data);

            // The last step also pulses its dot to 1.25x and back; the modulo wraps the index into
            // the image list.
            if (i == count - 1) {
                ObjectAnimator scaleXtoBig = ObjectAnimator.ofFloat(images.get(i % images.size()), "scaleX", 1f, 1.25f, 1f).setDuration(210);
                ObjectAnimator scaleYtoBig = ObjectAnimator.ofFloat(images.get(i % images.size()), "scaleY", 1f, 1.25f, 1f).setDuration(210);
                animatorSet.playTogether(scaleXtoBig, scaleYtoBig, data);
            }
        }
        // Chains the step animators in index order; the pulse above is tied to the last step
        // through playTogether.
        animatorSet.playSequentially(animators);
        animatorSet.addListener(this);
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        // 回调一次当前执行的步数
        listener.onStep(count);
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        int index = (int) animation.getAnimatedValue();
        ImageView image = images.get(index);
        //切换图片
        image.setImageResource(imageResources[1]);
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {}

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {}

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {}
}
