// Stand-in for Facebook Audience Network's AdSettings: the ad SDK is not rebuilt here.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
