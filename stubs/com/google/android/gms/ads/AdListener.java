// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads 19.x API):
// the callbacks the app's screens override. No ad server is used, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
