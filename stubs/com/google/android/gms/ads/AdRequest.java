// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and AdRequest.Builder
// (play-services-ads 19.x API). No ad server is used, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
