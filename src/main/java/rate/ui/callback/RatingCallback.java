/*
 * Callback delivering a star count and whether the result should be uploaded.
 */
package rate.ui.callback;

/**
 * 回调接口
 */
public interface RatingCallback {

    void onResult(int stars, boolean shouldUpload);

}
