// Stand-in for the Google Mobile Ads SDK video controller (com.google.android.gms.ads.VideoController).
package com.google.android.gms.ads;

/**
 * Empty, unlike the SDK's, which has play, pause and mute.
 */
public final class VideoController {
}
