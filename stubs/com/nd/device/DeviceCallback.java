// Stand-in for the device-id library (com.nd.device), which can't be had: see README.
package com.nd.device;

public interface DeviceCallback {

    void onResult(String id);
}
