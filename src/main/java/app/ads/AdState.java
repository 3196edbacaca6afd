/*
 * Process-wide ad flags shared by the ad classes, plus the time the last ad was dismissed.
 */
package app.ads;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdState {
    public static AtomicBoolean loadingFlag = new AtomicBoolean(true);
    public static AtomicBoolean showing = new AtomicBoolean(false);
    public static long lastShownTime = 0;

    public static void setLoading(boolean isLoading) {
        // Flips the flag only when it holds the opposite value, so passing the current value
        // changes nothing.
        loadingFlag.compareAndSet(!isLoading, isLoading);
    }
}
