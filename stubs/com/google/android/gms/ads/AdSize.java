// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (play-services-ads 19.x API):
// only the adaptive banner size the screens ask for. No ad is drawn, so it carries no dimensions.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize();
    }
}
