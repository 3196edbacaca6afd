package app.ads;

// The interstitial loader an activity holds (InterstitialManager); callers cast to it.
public interface InterstitialController {
}
