package com.albevo.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import rate.ui.DialogCancelListener;
import rate.ui.RateManager;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    AppCompatActivity activity;
    int[] result;
    int observers;

    @Before
    public void setUp() {
        RateManager.instance = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    // Shows the dialog as MainActivity does and taps star n (1-based) once the idle animation runs.
    RatingDialog rateWith(int n) {
        RatingDialog.Options options = RateManager.getInstance(activity).dialogBuilder;
        options.resultListener = (stars, high) -> result = new int[]{stars, high ? 1 : 0};
        RatingDialog dialog = new RatingDialog(activity, options);
        observers = ((LifecycleRegistry) activity.getLifecycle()).getObserverCount();
        activity.getLifecycle().addObserver(dialog);
        dialog.setOnCancelListener(new DialogCancelListener(RateManager.instance, activity, dialog));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (n > 0) {
            dialog.stars.get(n - 1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return dialog;
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithFiveStarsAndTexts() {
        RatingDialog dialog = rateWith(0);
        assertTrue(dialog.isShowing());
        assertEquals(5, dialog.stars.size());
        assertEquals(activity.getString(R.string.rating_dialog_title), dialog.titleView.getText().toString());
        assertEquals(activity.getString(R.string.rating_dialog_content), dialog.contentView.getText().toString());
        assertNotNull(dialog.iconView.getDrawable());
    }

    @Test
    public void fifthStarOpensStoreAndRecordsHighRating() {
        RatingDialog dialog = rateWith(5);
        assertArrayEquals(new int[]{5, 1}, result);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("android_rate_is_click_greater_than_threshold", false));
        assertFalse(prefs().getBoolean("android_rate_is_agree_show_dialog", true));
        assertFalse(dialog.isShowing());
        // the cancel listener stopped the dialog observing the activity
        assertEquals(observers, ((LifecycleRegistry) activity.getLifecycle()).getObserverCount());
        // the same options show the dialog again, as MainActivity does
        assertFalse(rateWith(5).isShowing());
    }

    @Test
    public void secondStarCancelsWithoutStore() {
        RatingDialog dialog = rateWith(2);
        assertArrayEquals(new int[]{2, 0}, result);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().getBoolean("android_rate_is_click_greater_than_threshold", false));
        assertFalse(prefs().getBoolean("android_rate_is_agree_show_dialog", true));
        assertFalse(dialog.isShowing());
    }
}
