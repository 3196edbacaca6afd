// Stand-in for the Google Mobile Ads SDK error (com.google.android.gms.ads.AdError).
package com.google.android.gms.ads;

public class AdError {
    public int code;
    public String message;
    public String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * No getCode or getDomain, unlike the SDK's AdError.
     */
    public String getMessage() {
        return message;
    }
}
