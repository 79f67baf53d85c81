// Stand-in for the device-id library (com.nd.device), which can't be had: see README.
package com.nd.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class NdDeviceUtils {
    private static final String PREFS = "nd_device";
    private static final String KEY_UNION_DEVICE_ID = "union_device_id";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void getOaid(Context context, OAIDProxyInvoke.InvokeCallback callback) {
        OAIDProxyInvoke.invoke(callback);
    }

    /** Made once, then kept in the app's SharedPreferences. */
    public static synchronized void getUnionDeviceId(Context context, DeviceCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UNION_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UNION_DEVICE_ID, id).apply();
        }
        callback.onResult(id);
    }
}
