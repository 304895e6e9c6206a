// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): a plain local replacement, no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
