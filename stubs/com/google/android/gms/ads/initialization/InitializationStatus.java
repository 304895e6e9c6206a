// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization): a plain local replacement.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
