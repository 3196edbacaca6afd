/*
 * When the rating dialog is cancelled, detaches it from the activity's lifecycle so it stops
 * receiving that activity's lifecycle events.
 */
package rate.ui;

import android.content.DialogInterface;

import androidx.core.app.ComponentActivity;

import com.albevo.rate.RatingDialog;

public class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final ComponentActivity activity;
    public final RatingDialog dialog;

    public DialogCancelListener(RateManager manager, ComponentActivity activity, RatingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.getLifecycle().removeObserver(this.dialog);
    }
}
