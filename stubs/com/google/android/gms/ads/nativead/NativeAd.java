// Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead): a blank placeholder ad, no network.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
