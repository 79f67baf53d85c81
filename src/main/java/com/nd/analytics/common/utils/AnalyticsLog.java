/*
 * Writes an analytics message to logcat at debug level under the caller's tag.
 */
package com.nd.analytics.common.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsLog {

    public static void log(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }
}
