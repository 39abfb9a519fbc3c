// Stand-in for Google Mobile Ads' MobileAds: the ad SDK is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
