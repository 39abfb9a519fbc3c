/*
 * Decides whether the current device is on a fixed support list and, only if it is, calls the
 * listener's onSupported; nothing is reported otherwise. Support depends on the reported model
 * together with the carrier name from DeviceInfo.
 */
package com.garleria.widget.mul_store.device;

import android.content.Context;
import android.text.TextUtils;

import com.garleria.dreamutils.DeviceInfo;

import java.util.Arrays;
import java.util.List;

public class DeviceChecker {
    private DeviceCallbacks.Callback listener;
    private Context context;

    public DeviceChecker(Context context, DeviceCallbacks.Callback listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Runs synchronously on the calling thread, and the listener must be non-null whenever the
     * device matches.
     */
    public void checkSupported() {
       if (isSupportedDevice()){
           listener.onSupported();
       }
    }


    private boolean isSupportedDevice() {
        String[] tMobileModels = {
                "MHA-AL00",
                "MHA-L09",
                "MHA-L29",
                "MHA-TL00",
                "Moto G Play",
                "XT1609",
                "503HW",
                "ALE-L02",
                "ALE-L21",
                "ALE-L23",
                "Autana LTE",
                "HUAWEI ALE-CL00",
                "UAWEI ALE-L04",
                "G8141",
                "G8142",
                "G8188",
                "SO-04J",
                "G6",
                "LGUS997",
                "Pixel",
                "SM-J700K",
                "SM-J700H",
                "SM-J700F",
                "Nexus 5X",
                "SM-G900R7"
        };

        String[] noCarrierModels = {
                "ASUS_Z00UD",
                "ASUS_X008D",
                "Nexus 5",
                "Nexus 6",
                "LGUS997",
                "G8142",
                "MHA-L29",
                "SM-G935F",
                "Pixel",
                "Moto G Play",
                "SM-G3608",
                "SM-J3110",
                "OPPO A37m",
                "XT1032",
                "HUAWEI VNS-AL00"
        };

        // Model matching is exact and case-sensitive, and an empty or null model rejects the
        // device before any carrier is read.
        String model = DeviceInfo.getModel();

        if (TextUtils.isEmpty(model)) {
            return false;
        }
        // There are three routes to true: the first carrier name with a model in the first list,
        // the second carrier name with only the single model compared below, or an empty carrier
        // with a model in the second list. A model present in both lists passes with either the
        // first carrier or no carrier.
        boolean isTMobile = "T-Mobile".equals(DeviceInfo.getCarrier(context));
        if (isTMobile) {
            List<String> tempList = Arrays.asList(tMobileModels);
            if (tempList.contains(model)) {
                return true;
            }
        }

        boolean isAtt = "ATT".equals(DeviceInfo.getCarrier(context));
        boolean matched = "SM-G900R7".equals(model);
        if (isAtt && matched) {
            return true;
        }

        // A null or an empty carrier both count as none, because TextUtils.isEmpty treats them
        // alike.
        boolean noCarrier = TextUtils.isEmpty(DeviceInfo.getCarrier(context));
        boolean otherModeMatched = Arrays.asList(noCarrierModels).contains(model);
        return noCarrier && otherModeMatched;

    }


}
