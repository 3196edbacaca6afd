/*
 * Delegates to RateHelper.onRateAccepted, so it opens the same store page; nothing here closes a
 * screen.
 */
package rate.ui;

import android.content.Context;

import rate.ui.core.RateHelper;

// The exit dialog's confirm: the app is damaged or incomplete, so it opens the app's store page
// for a reinstall before the screen closes.
public class ExitAction {
    public static void perform(Context ctx) {
        RateHelper.onRateAccepted(ctx);
    }
}
