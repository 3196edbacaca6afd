/*
 * Plays the splash title animation, then after a short pause either shows an interstitial ad or
 * removes itself and runs the startup follow-ups. onCreateView builds one TextView per character
 * of the app name and, once layout has sized the title, chains all animations into one set with
 * this fragment as listener. When the set ends, a main-looper Handler runs DelayedCallback one
 * second later; it and onResume choose between the ad and navigateAway using the shared paused
 * flag. navigateAway then shows an exit dialog, a once-a-day tips dialog or starts auto-connect.
 */
package com.free.vpn.proxy.unblock.armadavpn.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.util.CommonUtils;
import app.ads.InterstitialManager;
import app.ads.listeners.MainActivityCallback;
import app.prefs.SharedPrefs;

import com.flashsocket.vpn.wine.logic.CharonVpnService;
import com.flashsocket.vpn.wine.utils.Utils;
import com.free.vpn.proxy.unblock.armadavpn.R;
import com.free.vpn.proxy.unblock.armadavpn.activity.AbstractMainActivity;
import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashFragment extends Fragment implements Animator.AnimatorListener {

    public interface ActivityHost {
    }

    /**
     * A Message.what code checked in DelayedCallback, not a time; the 1000 ms delay is set in
     * onAnimationEnd.
     */
    private static final int MESSAGE_DELAYED_CALLBACK = 10000;

    public ActivityHost host;
    /**
     * Set in onPause and reset only in onCreate; once set, DelayedCallback navigates away instead
     * of showing an ad, and onResume navigates away when it shows none.
     */
    public boolean paused;
    public TextView titleView;
    public LinearLayout subtitleLayout;

    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paused = false;

        handler = new Handler(Looper.getMainLooper(), new DelayedCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.screen_splash, container, false);

        View letterSlide = root.findViewById(R.id.letterSlide);
        View leftIcon = root.findViewById(R.id.leftIcon);
        View rightIcon = root.findViewById(R.id.rightIcon);

        titleView = root.findViewById(R.id.title);
        subtitleLayout = root.findViewById(R.id.subtitle);
        TextView versionTv = root.findViewById(R.id.version);
        versionTv.setText("v2.1.0");

        TextView slogan = root.findViewById(R.id.slogan);

        LinearLayout letterLayout = root.findViewById(R.id.letterLayout);
        String titleText = getString(R.string.app_name);

        // Each letter gets its own invisible TextView so it can be animated alone; an app name of
        // six characters yields six children and six per-letter animator sets.
        for (int i = 0; i < titleText.length(); i++) {
            char character = titleText.charAt(i);
            TextView textView = new TextView(requireContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setText(String.valueOf(character));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, requireContext().getResources().getDimensionPixelSize(R.dimen.splash_title_text_size));
            textView.setAlpha(0);
            letterLayout.addView(textView);
        }

        // Posted so it runs after the first layout pass; before that the title reports zero width
        // and height, and every size below would be zero.
        titleView.post(() -> {
            ViewGroup.LayoutParams leftParams = leftIcon.getLayoutParams();
            ViewGroup.LayoutParams slideParams = letterSlide.getLayoutParams();
            if (leftParams == null || slideParams == null) {
                return;
            }

            int width = titleView.getWidth();

            // Both icons share this one params object, each half the title's width; a 400 px title
            // gives two 200 px icons.
            leftParams.width = width / 2;
            leftParams.height = titleView.getHeight();
            
            leftIcon.setLayoutParams(leftParams);
            rightIcon.setLayoutParams(leftParams);

            slideParams.width = width;
            slideParams.height = titleView.getHeight();
            
            letterSlide.setLayoutParams(slideParams);

            // Starts the slide one full width to the left, so slideAnim moves it from -400 to 0
            // for a 400 px title.
            letterSlide.setTranslationX(-width);

            float translationDistance;
            Context context = getContext();
            if (context != null) {
                // The slogan starts 30 dp above its place; 75 px is used when the fragment has no
                // context.
                translationDistance = CommonUtils.dpToPx(context, 30);
            } else {
                translationDistance = 75;
            }

            slogan.setTranslationY(-translationDistance);

            // The halves move apart from a quarter to three quarters of the width: for 400 px,
            // left goes from -100 to -300 and right from 100 to 300.
            ObjectAnimator titleSeparateLeftAnim = ObjectAnimator.ofFloat(leftIcon, "translationX", -width * 0.25f, -width * 0.75f).setDuration(1000);
            ObjectAnimator titleSeparateRightAnim = ObjectAnimator.ofFloat(rightIcon, "translationX", width * 0.25f, width * 0.75f).setDuration(1000);

            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(letterSlide, "translationX", -width, 0).setDuration(700);
            slideAnim.setStartDelay(500);

            // Zero duration makes the alpha jump to 1 after the 300 ms delay instead of fading.
            ObjectAnimator subtitleShowAnim = ObjectAnimator.ofFloat(subtitleLayout, "alpha", 1).setDuration(0);
            subtitleShowAnim.setStartDelay(300);

            ObjectAnimator sloganAnim = ObjectAnimator.ofFloat(slogan, "translationY", -translationDistance, 0).setDuration(700);
            sloganAnim.setInterpolator(new BounceInterpolator());

            ObjectAnimator subtitleHideAnim = ObjectAnimator.ofFloat(subtitleLayout, "alpha", 0).setDuration(500);

            ObjectAnimator letterShowAnim = ObjectAnimator.ofFloat(letterLayout, "alpha", 1).setDuration(0);

            List<Animator> animators = new ArrayList<>();
            for (int i = 0; i < letterLayout.getChildCount(); i++) {
                View child = letterLayout.getChildAt(i);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(child, "scaleX", 0.5f, 1f);
                scaleXAnim.setDuration(800);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(child, "scaleY", 0.5f, 1f);
                scaleYAnim.setDuration(800);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
                alphaAnim.setDuration(800);
                
                // Each letter flies in from its own random offset from Utils.randomInRange(-200,
                // 200) while growing from half size and fading in.
                float startX = Utils.randomInRange(-200, 200);
                float startY = Utils.randomInRange(-200, 200);
                
                ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(child, "translationX", startX, 0f);
                translationXAnim.setDuration(800);
                ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(child, "translationY", startY, 0f);
                translationYAnim.setDuration(800);
                
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim, translationXAnim, translationYAnim);
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                animatorSet.setDuration(800);
                
                animators.add(animatorSet);
            }

            // The three calls form one graph: the right half runs with the left half, the rest run
            // one after another once the left half ends, and all letter sets start with the first,
            // which ends the chain, so letters appear only after letterLayout becomes visible.
            AnimatorSet finalAnimatorSet = new AnimatorSet();
            finalAnimatorSet.playTogether(titleSeparateLeftAnim, titleSeparateRightAnim);
            finalAnimatorSet.playSequentially(titleSeparateLeftAnim,
                    slideAnim,
                    subtitleShowAnim,
                    sloganAnim,
                    subtitleHideAnim,
                    letterShowAnim,
                    animators.get(0)
            );
            finalAnimatorSet.playTogether(animators);
            // Registered before start so onAnimationStart shows the title and subtitle as the
            // whole set begins and onAnimationEnd fires after the last letter.
            finalAnimatorSet.addListener(this);
            finalAnimatorSet.start();
        });

        return root;
    }

    /**
     * Removes this fragment, fading out when fade is true, then runs the follow-ups 400 ms later
     * with fade or at once without, so they come after the fade. commitAllowingStateLoss lets this
     * run from onResume or the handler even after the state is saved.
     */
    public void navigateAway(boolean fade) {
        if (isAdded()) {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            if (fade) {
                transaction.setCustomAnimations(0, R.anim.app_main_fade_out);
            }

            transaction.remove(this).commitAllowingStateLoss();

            if (host != null) {
                requireView().postDelayed(() -> {
                    MainActivity activity = ((MainActivityCallback) host).activity;
                    activity.splashContainer.setVisibility(View.GONE);
                    // Checks in order: CharonVpnService.libraryError shows only the exit dialog;
                    // otherwise, when Utils.isBuildBelowMinimum(activity.prefs, 96) holds, the
                    // tips dialog replaces auto-connect once a day; in every other case
                    // auto-connect runs.
                    if (CharonVpnService.libraryError) {
                        CommonUtils.showExitDialog(activity);
                    } else if (Utils.isBuildBelowMinimum(activity.prefs, 96)) {
                        // The stored day is overwritten before the dialog shows, so a second
                        // splash on the same day goes to auto-connect instead.
                        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                        String lastTipsDate = SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_connection_click_day", "");
                        // The tips dialog is shown at most once per day
                        if (!todayDate.equals(lastTipsDate)) {
                            SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_connection_click_day", todayDate).apply();
                            CommonUtils.showTipsDialog(activity);
                        } else {
                            autoConnectIfEnabled(activity);
                        }
                    } else {
                        autoConnectIfEnabled(activity);
                    }
                }, fade ? 400 : 0);
            }
        }
    }

    /**
     * Runs only when the connect_when_start_app preference is true; toggleConnection is posted to
     * the connect button so it runs on a later pass of the UI loop.
     */
    private void autoConnectIfEnabled(MainActivity activity) {
        if (SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getBoolean("connect_when_start_app", false)) {
            activity.findViewById(R.id.btn_connect).post(activity::toggleConnection);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the interstitial when a host is set, its activity's pendingCount is zero or less
        // and shouldShowAd holds. Otherwise it navigates away at once, without a fade, only when
        // returning from a pause. On the first resume paused is false, so the animation just
        // continues.
        if (host != null && !(((MainActivityCallback) host).activity.pendingCount.get() > 0)
                && ((MainActivityCallback) host).activity.shouldShowAd()) {

            AbstractMainActivity activity = ((MainActivityCallback) host).activity;
            if (activity.shouldShowAd()) {
                ((InterstitialManager) activity.adLoader).showInterstitial(activity);
            }

            AbstractMainActivity.adReady = false;
        } else if (paused) {
            navigateAway(false);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        titleView.setVisibility(View.VISIBLE);
        subtitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Waits one second after the last letter settles before DelayedCallback chooses between
        // the ad and leaving.
        int duration = 1000;
        handler.sendEmptyMessageDelayed(MESSAGE_DELAYED_CALLBACK, duration);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public class DelayedCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Same choice as onResume, but the paused check comes first: while paused, or with no
            // ad to show, the splash leaves with a fade.
            if (msg.what == MESSAGE_DELAYED_CALLBACK) {
                if ((!paused) && (host != null) && (((MainActivityCallback) host).activity.shouldShowAd())) {
                    AbstractMainActivity activity = ((MainActivityCallback) host).activity;
                    if (activity.shouldShowAd()) {
                        ((InterstitialManager) activity.adLoader).showInterstitial(activity);
                    }
                    AbstractMainActivity.adReady = false;
                } else {
                    navigateAway(true);
                }

                // Returns true for its own code so the Handler treats the message as handled;
                // other codes return false.
                return true;
            }

            return false;
        }
    }
}
