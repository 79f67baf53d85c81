// Example: the nd analytics utilities as an app calls them, run under Robolectric (see README).

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.common.utils.text.TextUtils;
import com.nd.device.OAIDProxyInvoke;
import com.reyun.tracking.sdk.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Application and the Settings provider, so the ids below can be seeded
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // What this device and the stand-ins in stubs/ know.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1f3a7e52b04d68");
        OAIDProxyInvoke.givenOaid = "f2e4c6a8-0b1d-4f3e-9a7c-5d6e8f0a1b2c";
        // A null here would make the AdvertisingIdClient stub throw, and
        // DeviceUtils.loadGoogleAdId would then hand on "" for the ad id.
        AdvertisingIdClient.givenId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        // This is set before init so that DeviceUtils.loadReyunId succeeds on its first lookup;
        // with no id it looks three times, 100 ms apart, and then gives "".
        Tracking.givenDeviceId = "ry-7d3e91";

        CountDownLatch done = new CountDownLatch(1);
        // DeviceUtils does its lookups on threads of its own, so the listener may run off this
        // thread, hence the latch.
        DeviceHelper.getInstance().init(context, (unionDeviceId, oaid, androidId, aaid, reyunId) -> {
            System.out.println("listener: unionDeviceId=" + unionDeviceId + " oaid=" + oaid + " androidId=" + androidId
                    + " aaid=" + aaid + " reyunId=" + reyunId);
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        DeviceHelper helper = DeviceHelper.getInstance();
        System.out.println("getters: unionDeviceId=" + helper.getUnionDeviceId() + " oaid=" + helper.getOaid()
                + " androidId=" + helper.getAndroidId());

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sign", "0f9e");
        params.put("channel", "vivo");
        params.put("appId", 1001);
        params.put("ts", null);
        // TextUtilsTest expects sorted keys, filtering that ignores case, and no null values, so
        // this gives appId=1001&channel=vivo: "SIGN" removes sign, and ts is null.
        System.out.println("buildQuery " + params + ", formatted, filter \"SIGN\": " + TextUtils.buildQuery(params, true, "SIGN"));
        // The unformatted form joins only the values in key order, 1001vivo0f9e, and ts is still
        // left out.
        System.out.println("buildQuery " + params + ", unformatted: " + TextUtils.buildQuery(params, false));
        // The lowest byte is the first octet, so C0, A8, 00, 01 read as 192.168.0.1.
        System.out.println("intToIp(0x0100A8C0): " + TextUtils.intToIp(0x0100A8C0));
    }
}
