// Stand-in for AdMob's com.google.android.gms.ads.LoadAdError (outside library; formerly p2.l_2).
package com.google.android.gms.ads;

/**
 * Keeps only a message, no error code.
 */
public class LoadAdError extends AdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
