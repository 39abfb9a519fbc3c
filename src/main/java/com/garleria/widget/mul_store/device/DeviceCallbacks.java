/*
 * Callback that is told when a device is found to be supported.
 */
package com.garleria.widget.mul_store.device;

public interface DeviceCallbacks {
    interface Callback {

        void onSupported();

    }

}
