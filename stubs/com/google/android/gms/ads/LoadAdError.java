// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): a plain local replacement, no network.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
