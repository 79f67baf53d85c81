// Stand-in for the device-id library (com.nd.device), which can't be had: see README.
package com.nd.device;

/**
 * Stands in for the phone maker's OAID service: it knows only the OAID given to it by a test or
 * an example.
 */
public class OAIDProxyInvoke {
    public static volatile String givenOaid;

    static void invoke(InvokeCallback callback) {
        String oaid = givenOaid;
        if (oaid != null) {
            callback.onSuccess(oaid);
        } else {
            callback.onFailed("no OAID service on this device");
        }
    }

    public interface InvokeCallback {

        void onSuccess(String oaid);

        void onFailed(String errorMsg);
    }
}
