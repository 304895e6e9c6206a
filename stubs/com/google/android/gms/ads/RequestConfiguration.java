// Stand-in for Google Mobile Ads' RequestConfiguration (com.google.android.gms.ads): a plain local replacement, no network.
package com.google.android.gms.ads;

import java.util.List;

/** Test device ids make no difference to the stand-in's blank ads. */
public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static final class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
