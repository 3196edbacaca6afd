/*
 * Adapts a RatingDialog to the empty RatingDialogListener interface by holding a reference to it.
 */
package rate.ui;

import com.albevo.rate.RatingDialog;

import rate.ui.callback.RatingDialogListener;

public class RatingDialogListenerImpl implements RatingDialogListener {

    public final RatingDialog dialog;

    public RatingDialogListenerImpl(RatingDialog dialog) {
        this.dialog = dialog;
    }
}
