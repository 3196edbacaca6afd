package rate.ui.callback;

/**
 * The low-rating handler's type; declares no methods, like RatingDialogListener.
 */
public interface RatingEventListener {
}
