/*
 * Declares an empty listener type that RatingDialogListenerImpl implements.
 */
package rate.ui.callback;

public interface RatingDialogListener {
}
