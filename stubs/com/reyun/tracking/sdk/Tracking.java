// Plain stand-in for the Reyun tracking SDK, which can't be had: see README.
package com.reyun.tracking.sdk;

/** Knows only the device id given to it by a test or an example; without one it has none yet. */
public class Tracking {
    public static volatile String givenDeviceId;

    public static String getDeviceId() {
        return givenDeviceId;
    }
}
