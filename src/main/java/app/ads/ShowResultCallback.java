package app.ads;

// result: 0 = failed to show, 1 = dismissed
public interface ShowResultCallback {
    /**
     * Called by FullScreenCallback once per show outcome.
     */
    void onResult(int result);
}
