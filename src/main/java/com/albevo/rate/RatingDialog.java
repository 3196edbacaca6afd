/*
 * Shows a dialog with a title, text, icon and five star views, and turns a star tap into an
 * action. onCreate builds the views and a StarAnimator for the idle animation. A tap ends that
 * animation and starts a DotsAnimator over the stars up to the tapped one, and the DotsAnimator
 * calls onStep back with a star value. onStep writes false under
 * android_rate_is_agree_show_dialog, sends values at or above the threshold to the positive
 * handler and lower ones to the negative handler, and then reports the value to the optional
 * result listener; each handler path cancels the dialog. As a LifecycleObserver it starts and ends
 * the idle animation along with its owner.
 */
package com.albevo.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import rate.ui.DotsAnimator;
import rate.ui.RatingDialogListenerImpl;
import rate.ui.RatingEventListenerImpl;
import rate.ui.core.RateHelper;
import rate.ui.RateManager;
import rate.ui.StarAnimator;
import rate.ui.callback.RatingEventListener;
import rate.ui.callback.RatingCallback;
import rate.ui.callback.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

public class RatingDialog extends AppCompatDialog implements View.OnClickListener,
        DialogInterface.OnDismissListener, DotsAnimator.OnStepListener, LifecycleObserver {

    /**
     * Used for resources, preferences, the theme and the package manager; the context held in
     * Options is not used here.
     */
    public Context context;

    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;

    public List<ImageView> stars;
    public ImageView circleView;

    /**
     * Copied from the Options at construction, so changing highRatingThreshold afterwards does not
     * affect this dialog.
     */
    public int threshold;
    public Options options;

    /**
     * Created in onCreate, so onClick and onDismiss, which use it without a null check, rely on
     * the dialog having been created first; the lifecycle callbacks check for null because owner
     * events can arrive before that.
     */
    public StarAnimator animHelper;
    /**
     * Star drawables shared with both animators; by default two drawables taken from Options.
     */
    public int[] starResIds;
    /**
     * Starts true and is overwritten by each onStep before it reaches the result listener.
     */
    public boolean thresholdReached = true;
    public RatingDialog(Context context, Options options) {
        super(context);
        this.context = context;
        this.options = options;
        // The threshold comes from highRatingThreshold (default 5), not from the number of star
        // views, which is always five. With the default, only the fifth star counts as a high rating.
        threshold = options.highRatingThreshold;
        starResIds = options.starIconIds;
    }

    @Override
    public void onStep(int star) {

        // Written on every step, high or low, with apply(), so the write is queued rather than
        // finished before the handlers run.
        SharedPreferences.Editor prefEditor = RateManager.getInstance(context).appContext
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean(
                "android_rate_is_agree_show_dialog", false);
        prefEditor.apply();
        // Example: with the default threshold of 5, a value of 5 takes this path and 1 to 4 take
        // the else path; a threshold of 4 would send both 4 and 5 here.
        if (star >= threshold) {
            thresholdReached = true;
            // The handler is created lazily, and again when the Options come from an earlier
            // dialog. A handler set in Options must be a RatingDialogListenerImpl, or the cast
            // below throws ClassCastException.
            if (options.positiveHandler == null
                    || ((RatingDialogListenerImpl) options.positiveHandler).dialog != this) {
                options.positiveHandler = new RatingDialogListenerImpl(this);
            }
            RatingDialogListenerImpl positiveHandler = (RatingDialogListenerImpl) options.positiveHandler;
            // After the check above the handler's dialog is always this one, so these calls use
            // this dialog's context.
            RateHelper.onRateAccepted(positiveHandler.dialog.context);
            SharedPreferences.Editor clickEditor = positiveHandler.dialog.context
                    .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            clickEditor.putBoolean("android_rate_is_click_greater_than_threshold", true);
            clickEditor.apply();
            // cancel() dismisses the dialog, so onDismiss runs and ends the star animations.
            positiveHandler.dialog.cancel();

        } else {
            thresholdReached = false;
            // Same rule as the high path: a preset negativeHandler must be a RatingEventListenerImpl for
            // the cast to succeed.
            if (options.negativeHandler == null
                    || ((RatingEventListenerImpl) options.negativeHandler).dialog != this) {
                options.negativeHandler = new RatingEventListenerImpl(this);
            }
            ((RatingEventListenerImpl) options.negativeHandler).dialog.cancel();
        }
        // Runs after the dialog is cancelled on either path; thresholdReached tells the listener
        // which path was taken, and a null listener means nothing is reported.
        if (options.resultListener != null) {
            options.resultListener.onResult(star, thresholdReached);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the five star ids are handled; they are exactly the views put in stars, so indexOf
        // finds the tapped view here.
        if (id == R.id.dialog_rating_star_one || id == R.id.dialog_rating_star_two
                || id == R.id.dialog_rating_star_three || id == R.id.dialog_rating_star_four
                || id == R.id.dialog_rating_star_five) {
            // The idle animation is ended before the dot animation starts, so the two do not run
            // at once.
            animHelper.centerView.setVisibility(View.INVISIBLE);
            if (animHelper.mainAnimator != null) {
                animHelper.mainAnimator.end();
            }
            if (animHelper.scaleSet != null) {
                animHelper.scaleSet.end();
            }
            // The value is 1-based: tapping the third star gives index 2 and passes 3.
            DotsAnimator dotsAnimator = new DotsAnimator(stars, stars.indexOf(v) + 1, starResIds);
            dotsAnimator.listener = this;
            dotsAnimator.animatorSet.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.dialog_rating);
        titleView = findViewById(R.id.dialog_rating_title);
        contentView = findViewById(R.id.dialog_rating_content);
        iconView = findViewById(R.id.dialog_rating_icon);
        stars = new ArrayList<>();
        // The order one to five matters: onClick maps a star's position in this list to its value.
        stars.add(findViewById(R.id.dialog_rating_star_one));
        stars.add(findViewById(R.id.dialog_rating_star_two));
        stars.add(findViewById(R.id.dialog_rating_star_three));
        stars.add(findViewById(R.id.dialog_rating_star_four));
        stars.add(findViewById(R.id.dialog_rating_star_five));
        circleView = findViewById(R.id.dialog_rating_circle);

        titleView.setText(options.title);
        contentView.setText(options.content);
        animHelper = new StarAnimator(stars, circleView, starResIds);
        for (ImageView star : stars) {
            star.setOnClickListener(this);
        }

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
        // titleColor and contentColor hold color resource ids, not color values; 0 means unset and
        // falls back to ratting_dialog_black.
        titleView.setTextColor(options.titleColor != 0 ? ContextCompat.getColor(context,
                options.titleColor) : ContextCompat.getColor(context, R.color.ratting_dialog_black));
        contentView.setTextColor(
                options.contentColor != 0 ? ContextCompat.getColor(context, options.contentColor) :
                        ContextCompat.getColor(context, R.color.ratting_dialog_black));

        Drawable appIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // iconOverride wins when set; otherwise the application's icon from the package manager is
        // shown.
        iconView.setImageDrawable(options.iconOverride != null ? options.iconOverride : appIcon);

        // Registers this dialog's own onDismiss, so a cancel from onStep also ends the animations.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The animators are ended, not cancelled, so each jumps to its end state; centerView is
        // hidden first.
        animHelper.centerView.setVisibility(View.INVISIBLE);
        if (animHelper.mainAnimator != null) {
            animHelper.mainAnimator.end();
        }
        if (animHelper.scaleSet != null) {
            animHelper.scaleSet.end();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onOwnerStart() {
        // restart the animation
        if (animHelper != null && animHelper.mainAnimator != null && !animHelper.mainAnimator.isRunning()) {
            animHelper.mainAnimator.start();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onOwnerStop() {
        // stop the animation
        if (animHelper != null && animHelper.mainAnimator != null) {
            // Ends rather than pauses the animation, so onOwnerStart later runs it again from the
            // beginning.
            animHelper.mainAnimator.end();
        }
    }

    // Options for the dialog
    public static class Options {
        // Required
        public final Context context;

        // Optional
        public String title;
        /**
         * A color resource id; 0 keeps the default black.
         */
        public int titleColor;
        public String content;
        public int contentColor;
        /**
         * Passed through the dialog to both StarAnimator and DotsAnimator.
         */
        public int[] starIconIds = {R.drawable.ic_star_disable, R.drawable.ic_star_enable};
        /**
         * This is the minimum star value counted as high.
         */
        public int highRatingThreshold = 5;
        public Drawable iconOverride;
        /**
         * Null by default; onStep creates one when needed and stores it here.
         */
        public RatingDialogListener positiveHandler;
        /**
         * Null by default; onStep fills it in on the low path.
         */
        public RatingEventListener negativeHandler;
        /**
         * Optional; when null, onStep reports nothing.
         */
        public RatingCallback resultListener;

        /**
         * Only context is required; title and content start from string resources and may be
         * overwritten after construction.
         */
        public Options(Context context) {
            this.context = context;
            title = context.getString(R.string.rating_dialog_title);
            content = context.getString(R.string.rating_dialog_content);
        }

    }
}
