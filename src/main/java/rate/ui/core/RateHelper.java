/*
 * Sends the user to this app's store listing, built from the context's package name.
 */
package rate.ui.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateHelper {

    /**
     * Opens this app's store page: the market link, or the web page when no store app takes it.
     */
    public static void onRateAccepted(Context ctx) {
        String packageName = ctx.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when ctx is not an Activity, since Android will not start an activity from
        // another kind of context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the data changes, so the flag stays; if nothing opens the web link either, this
            // second call throws to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            ctx.startActivity(intent);
        }
    }
}
