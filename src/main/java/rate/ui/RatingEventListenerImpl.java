/*
 * Implements RatingEventListener around a RatingDialog, keeping only a final reference to that
 * dialog.
 */
package rate.ui;

import com.albevo.rate.RatingDialog;

import rate.ui.callback.RatingEventListener;

public class RatingEventListenerImpl implements RatingEventListener {

    public final RatingDialog dialog;

    public RatingEventListenerImpl(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
