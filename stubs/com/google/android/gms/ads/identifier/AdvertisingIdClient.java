// Plain stand-in for Google Play services' advertising id client, which can't be had: see README.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/** Knows only the ad id given to it by a test or an example; without one, Play services are missing. */
public class AdvertisingIdClient {
    public static volatile String givenId;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = givenId;
        if (id == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
