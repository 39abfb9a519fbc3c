/*
 * Callback that saves the device id it receives by passing it to DeviceIds.saveDeviceId with the
 * context given at construction.
 */
package com.garleria.dreamutils.deviceid;

import android.content.Context;

final class DeviceIdSaver implements DeviceIds.DeviceIdCallback {

    final Context context;

    DeviceIdSaver(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(String deviceId) {
        DeviceIds.saveDeviceId(this.context, deviceId);
    }

}
