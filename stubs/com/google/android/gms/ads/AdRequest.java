// Stand-in for Google Mobile Ads, which no reachable registry serves and which needs Google's ad
// server: a request that nothing ever fills.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            // The device ID is ignored here, whereas Google's builder registers that device to
            // receive test ads.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
