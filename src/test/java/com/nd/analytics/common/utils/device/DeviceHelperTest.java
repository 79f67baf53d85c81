/*
 * Checks DeviceHelper.init under Robolectric: it gathers five ids (union device id, OAID, Android
 * id, ad id and Reyun id), hands them to the listener, and keeps some of them for the getters.
 * setUp seeds each source in stubs; a null seed makes that lookup fail, and the test expects an
 * empty string in its place. The patch test sets a redirect on DeviceHelper's static hook, and
 * tearDown clears it so later tests run the real body.
 */
package com.nd.analytics.common.utils.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nd.device.OAIDProxyInvoke;
import com.nd.xrobust.ChangeQuickRedirect;
import com.reyun.tracking.sdk.Tracking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
    /**
     * The Robolectric application; values written to Settings.Secure through its resolver stay
     * inside each test's sandbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        OAIDProxyInvoke.givenOaid = "oaid-1";
        AdvertisingIdClient.givenId = "aaid-1";
        Tracking.givenDeviceId = "reyun-1";
    }

    @After
    public void tearDown() {
        // changeQuickRedirect is static; a redirect left in place would keep later init calls from
        // running their body.
        DeviceHelper.changeQuickRedirect = null;
    }

    /**
     * Returns the ids in listener order: union, OAID, Android id, ad id, Reyun id. The array and
     * latch are needed because the listener may run on a DeviceUtils thread, and the assert fails
     * if it has not run within five seconds.
     */
    private String[] initAndWait() throws InterruptedException {
        final String[] ids = new String[5];
        final CountDownLatch done = new CountDownLatch(1);
        DeviceHelper.getInstance().init(context, (unionDeviceId, oaid, androidId, aaid, reyunId) -> {
            ids[0] = unionDeviceId;
            ids[1] = oaid;
            ids[2] = androidId;
            ids[3] = aaid;
            ids[4] = reyunId;
            done.countDown();
        });
        assertTrue("listener called", done.await(5, TimeUnit.SECONDS));
        return ids;
    }

    @Test
    public void initHandsAllIdsToTheListenerAndTheGetters() throws Exception {
        String[] ids = initAndWait();
        DeviceHelper helper = DeviceHelper.getInstance();
        // The union id is a random UUID kept in SharedPreferences by NdDeviceUtils, so it is
        // checked only for being non-empty and is compared through its getter.
        assertFalse(ids[0].isEmpty());
        assertArrayEquals(new String[]{helper.getUnionDeviceId(), "oaid-1", "android-1", "aaid-1", "reyun-1"}, ids);
        assertEquals("oaid-1", helper.getOaid());
        assertEquals("android-1", helper.getAndroidId());
    }

    @Test
    public void failedLookupsGiveEmptyIdsAndTheChainGoesOn() throws Exception {
        // Each null makes its lookup fail: the OAID source calls onFailed, and the ad id client
        // throws IOException. The Reyun id is looked up at tries 0, 1 and 2, with 100 ms sleeps
        // between them, about 200 ms in all, before it gives "".
        OAIDProxyInvoke.givenOaid = null;
        AdvertisingIdClient.givenId = null;
        Tracking.givenDeviceId = null;
        String[] ids = initAndWait();
        assertEquals("", ids[1]);
        assertEquals("", ids[3]);
        assertEquals("", ids[4]);
        assertEquals("", DeviceHelper.getInstance().getOaid());
        // The union id comes from its own source, so the failures above leave it set.
        assertFalse(ids[0].isEmpty());
    }

    @Test
    public void nullListenerStillFillsTheFields() {
        OAIDProxyInvoke.givenOaid = "oaid-2";
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-2");
        // No wait follows, so the test expects init to fill the OAID and Android id before it
        // returns, even with no listener.
        DeviceHelper.getInstance().init(context, null);
        assertEquals("oaid-2", DeviceHelper.getInstance().getOaid());
        assertEquals("android-2", DeviceHelper.getInstance().getAndroidId());
    }

    @Test
    public void patchedInitSkipsItsBody() {
        // An array, so that the anonymous class below can record the arguments it was given.
        final Object[][] dispatched = new Object[1][];
        DeviceHelper.changeQuickRedirect = new ChangeQuickRedirect() {
            @Override
            public boolean isSupported(int methodNumber, Object[] args) {
                // The test expects init to ask with 116; any other number runs its own body.
                return methodNumber == 116;
            }

            @Override
            public Object accessDispatch(int methodNumber, Object[] args) {
                dispatched[0] = args;
                return null;
            }
        };
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-3");
        DeviceHelper.getInstance().init(context, null);
        // The redirect is expected to receive init's own arguments in order: the context and then
        // the null listener.
        assertArrayEquals(new Object[]{context, null}, dispatched[0]);
        // The Android id read from Settings would have been "android-3", so any other value shows
        // that the body was skipped.
        assertFalse("android-3".equals(DeviceHelper.getInstance().getAndroidId()));
    }
}
