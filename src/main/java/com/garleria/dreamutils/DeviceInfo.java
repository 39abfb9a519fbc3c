/*
 * Static lookups of the device model and the network operator; only getCarrier needs a Context, to
 * reach the telephony service.
 */
package com.garleria.dreamutils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * Build.MODEL alone, without the manufacturer that DisplayUtils.getDeviceModel puts in front.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The network operator's name, "" without a telephony service.
     */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
