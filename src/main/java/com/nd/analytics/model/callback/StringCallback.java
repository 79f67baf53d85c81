/*
 * Receives one looked-up id from DeviceUtils on a worker thread, or "" on failure.
 */
package com.nd.analytics.model.callback;

public interface StringCallback {

    void onResult(String result);
}
