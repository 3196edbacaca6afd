/*
 * Full-window guide overlay configured through Builder: setters fill fields, then show records the
 * usage id in its own preferences file and adds the view to the activity's decor view after the
 * delay. onDraw erases a circle over the target from a dim layer, sized by focusType, and a
 * finished tap removes the overlay and tells the listener. The view starts GONE and becomes
 * visible only through show. setTarget rejects null and build requires a target, while onDraw
 * copes with none by only dimming.
 */
package com.free.vpn.proxy.unblock.armadavpn.ui.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import lib.app.client.vpn.mobile.main.intro.material.listener.IntroListener;
import lib.app.client.vpn.mobile.main.intro.material.shape.FocusType;

/**
 * One-time guide overlay: dims the screen, leaves a circle of focus around the target with a
 * dot in its middle, shows the info text, and goes away on a tap. Each usage id is shown once.
 */
public class MaterialIntroView extends FrameLayout {
    /**
     * A separate file whose keys are usage ids and whose values say whether each was shown.
     */
    public static final String PREFS_NAME = "material_intro_preferences";

    public View target;
    public FocusType focusType = FocusType.ALL;
    public long delayMillis;
    public boolean dotAnimationEnabled;
    public String usageId;
    public IntroListener listener;
    public TextView infoView;
    public final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        // A software layer gives the view its own bitmap, so the CLEAR paint erases the dim color
        // there and shows what lies beneath instead of black.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Hidden until Builder.show makes it visible.
        setVisibility(GONE);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dotPaint.setColor(Color.WHITE);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setGravity(Gravity.CENTER);
        // The info text spans the width and is centered in the overlay, independent of where the
        // focus circle is.
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static boolean wasShown(Context context, String usageId) {
        // Unknown ids read false, so a new id shows once.
        return prefs(context).getBoolean(usageId, false);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Radius from the target's size: for 100 by 60, MINIMUM gives 30, NORMAL 50, and ALL or any
     * other type half the diagonal, about 58.3, enough to reach the corners.
     */
    public final float focusRadius() {
        int w = target.getWidth();
        int h = target.getHeight();
        switch (focusType) {
            case MINIMUM:
                return Math.min(w, h) / 2f;
            case NORMAL:
                return Math.max(w, h) / 2f;
            default:
                return (float) Math.hypot(w, h) / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dim fill is drawn first, even without a target, so the circle is erased from it.
        canvas.drawColor(0xB3000000);
        if (target == null) return;
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationOnScreen(here);
        target.getLocationOnScreen(there);
        // Subtracting this view's screen position from the target's gives the target's center in
        // this view's coordinates, so the circle lines up whatever the overlay's offset.
        float cx = there[0] - here[0] + target.getWidth() / 2f;
        float cy = there[1] - here[1] + target.getHeight() / 2f;
        canvas.drawCircle(cx, cy, focusRadius(), eraser);
        if (dotAnimationEnabled) {
            // The dot is white, a quarter of the focus radius, and drawn after the erase so it
            // sits inside the hole.
            canvas.drawCircle(cx, cy, focusRadius() / 4f, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch so nothing under the overlay reacts; only lifting
        // the finger dismisses, and the listener hears of it after removal.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            if (listener != null) {
                listener.onUserDismissed();
            }
        }
        return true;
    }

    public void dismiss() {
        // GONE comes first so a pending add from show sees it and skips; removal works for any
        // ViewGroup parent.
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        public final Activity activity;
        public final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        public Builder setFocusType(FocusType focusType) {
            view.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(long delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableDotAnimation(boolean enabled) {
            view.dotAnimationEnabled = enabled;
            return this;
        }

        public Builder setInfoText(String text) {
            view.infoView.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            // A null target fails here at once rather than later in focusRadius.
            if (target == null) throw new IllegalArgumentException("target is null");
            view.target = target;
            return this;
        }

        public Builder setListener(IntroListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView build() {
            // build only returns the view; it neither adds it to a window nor records the usage
            // id.
            if (view.target == null) throw new IllegalArgumentException("no target");
            return view;
        }

        /**
         * Adds the overlay to the window after the delay, unless its usage id was shown before.
         */
        public MaterialIntroView show() {
            // Without a usage id the check and the record are both skipped, so the overlay shows
            // on every call.
            if (view.usageId != null && wasShown(activity, view.usageId)) {
                return view;
            }
            if (view.usageId != null) {
                // The id is recorded before the delay ends, so the guide counts as shown even if
                // the activity finishes before it is added.
                prefs(activity).edit().putBoolean(view.usageId, true).apply();
            }
            view.setVisibility(VISIBLE);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // A delay of 0 still posts, so the view is added on a later pass of the main loop.
            decor.postDelayed(() -> {
                // The view is added only if it was not dismissed meanwhile, is not already in a
                // parent from an earlier show, and the activity is not finishing.
                if (view.getVisibility() == VISIBLE && view.getParent() == null && !activity.isFinishing()) {
                    decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, view.delayMillis);
            return view;
        }
    }
}
