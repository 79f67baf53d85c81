package com.nd.analytics.common.utils.device;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.model.callback.StringCallback;
import com.reyun.tracking.sdk.Tracking;

/**
 * Reads the ids that other SDKs hold, off the main thread. A lookup that fails gives "".
 */
public class DeviceUtils {
    private static final int REYUN_MAX_TRIES = 3;
    private static final long REYUN_RETRY_DELAY_MS = 100;

    public static void loadGoogleAdId(final Context context, final StringCallback callback) {
        new Thread(() -> {
            String aaid = null;
            try {
                aaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                AnalyticsLog.log(context, "NdAnalytics", "DeviceUtils loadGoogleAdId failed: " + e);
            }
            callback.onResult(aaid == null ? "" : aaid);
        }).start();
    }

    /**
     * The Reyun SDK has no id until its own start is done, so an empty answer is asked again a
     * little later; {@code tries} counts the tries already made.
     */
    public static void loadReyunId(final Context context, final int tries, final StringCallback callback) {
        new Thread(() -> {
            String reyunId = Tracking.getDeviceId();
            if (reyunId != null && !reyunId.isEmpty()) {
                callback.onResult(reyunId);
            } else if (tries + 1 < REYUN_MAX_TRIES) {
                try {
                    Thread.sleep(REYUN_RETRY_DELAY_MS);
                } catch (InterruptedException ignored) {
                }
                loadReyunId(context, tries + 1, callback);
            } else {
                AnalyticsLog.log(context, "NdAnalytics", "DeviceUtils loadReyunId failed");
                callback.onResult("");
            }
        }).start();
    }
}
