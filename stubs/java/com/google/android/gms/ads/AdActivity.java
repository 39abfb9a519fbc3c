// Stand-in for Google Mobile Ads' AdActivity: the ad SDK is not rebuilt here.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
