/*
 * Gathers several device identifiers into one lazily created shared object through a chain of
 * asynchronous callbacks. Each step stores its value in a field and only then starts the next
 * step, so the final step can read every earlier value. The chain runs from init to the OAID
 * lookup, then to the union id lookup with the Google ad id load nested inside it, and ends with
 * the Reyun lookup, which reports the stored values plus its own result. Every method first asks
 * PatchProxy, and when the returned result is supported, that result replaces the method body.
 */
package com.nd.analytics.common.utils.device;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.model.callback.StringCallback;
import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.device.OAIDProxyInvoke;
import com.nd.xrobust.ChangeQuickRedirect;
import com.nd.xrobust.PatchProxy;
import com.nd.xrobust.PatchProxyResult;

public class DeviceHelper {
    /**
     * Read by every PatchProxy.proxy call on the outer class; each anonymous callback class
     * declares its own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set on the first getInstance call that is not answered by PatchProxy.
     */
    private static DeviceHelper instance;
    private String oaid;
    private String unionDeviceId;
    private String androidId;
    private String aaid;

    /**
     * The synchronized modifier guards the null check, so concurrent first calls cannot build two
     * instances; a supported patch result bypasses the cached instance entirely.
     */
    public static synchronized DeviceHelper getInstance() {
        PatchProxyResult patch = PatchProxy.proxy(new Object[0], null, DeviceHelper.changeQuickRedirect, true, 115, new Class[0], DeviceHelper.class);
        if (patch.isSupported) {
            return (DeviceHelper) patch.result;
        } else {
            if (instance == null) {
                instance = new DeviceHelper();
            }
            return instance;
        }
    }

    /**
     * Private, so instances are made only through getInstance.
     */
    private DeviceHelper() {
    }

    /**
     * Like the other getters, this returns null until the matching step of an init chain has
     * stored a value.
     */
    public String getOaid() {
        return this.oaid;
    }

    public String getUnionDeviceId() {
        return this.unionDeviceId;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    /**
     * Collects the device ids one after another (android id, OAID, union device id, Google ad id, Reyun id)
     * and hands them to the listener once all are known.
     */
    public void init(final Context context, final OnDeviceIdsListener listener) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{context, listener}, this, DeviceHelper.changeQuickRedirect, false, 116, new Class[]{Context.class, OnDeviceIdsListener.class}, Void.TYPE);
        if (!patch.isSupported) {
            AnalyticsLog.log(context, "NdAnalytics", "DeviceHelper init");
            // The android id is read synchronously before any callback starts, so it is already
            // set when the listener later reads it.
            this.androidId = NdDeviceUtils.getAndroidId(context);
            AnalyticsLog.log(context, "NdAnalytics", "DeviceHelper getAndroidId");
            // Every later step is asynchronous, so init can return before the listener is called.
            this.getInnerOaid(context, listener);
        }
    }

    private void getInnerOaid(final Context context, final OnDeviceIdsListener listener) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{context, listener}, this, DeviceHelper.changeQuickRedirect, false, 117, new Class[]{Context.class, OnDeviceIdsListener.class}, Void.TYPE);
        if (!patch.isSupported) {
            // Both outcomes continue to the union id step, so a failed OAID lookup never stops the
            // chain.
            NdDeviceUtils.getOaid(context, new OAIDProxyInvoke.InvokeCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(String oaid) {
                    PatchProxyResult patch = PatchProxy.proxy(new Object[]{oaid}, this, changeQuickRedirect, false, 120, new Class[]{String.class}, Void.TYPE);
                    if (!patch.isSupported) {
                        AnalyticsLog.log(context, "NdAnalytics", "DeviceHelper getInnerOaid success");
                        DeviceHelper.this.oaid = oaid;
                        DeviceHelper.this.getInnerUnionDeviceId(context, listener);
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    PatchProxyResult patch = PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 121, new Class[]{String.class}, Void.TYPE);
                    if (!patch.isSupported) {
                        AnalyticsLog.log(context, "NdAnalytics", "DeviceHelper getInnerOaid onFailed");
                        // An empty string, not null, marks a failed OAID lookup for the listener.
                        DeviceHelper.this.oaid = "";
                        DeviceHelper.this.getInnerUnionDeviceId(context, listener);
                    }
                }
            });
        }
    }

    private void getInnerUnionDeviceId(final Context context, final OnDeviceIdsListener listener) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{context, listener}, this, DeviceHelper.changeQuickRedirect, false, 118, new Class[]{Context.class, OnDeviceIdsListener.class}, Void.TYPE);
        if (!patch.isSupported) {
            // This callback only has onResult, so the chain continues only when the union id call
            // answers.
            NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onResult(String id) {
                    PatchProxyResult patch = PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 122, new Class[]{String.class}, Void.TYPE);
                    if (!patch.isSupported) {
                        AnalyticsLog.log(context, "NdAnalytics", "DeviceHelper getInnerUnionDeviceId success");
                        // Stored before the Google ad id load starts, because the final step reads
                        // it from this field.
                        DeviceHelper.this.unionDeviceId = id;
                        // The Google ad id load is nested here rather than made a separate method,
                        // and its result goes into the aaid field before the Reyun step starts.
                        DeviceUtils.loadGoogleAdId(context, new StringCallback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onResult(String aaid) {
                                PatchProxyResult patch = PatchProxy.proxy(new Object[]{aaid}, this, changeQuickRedirect, false, 123, new Class[]{String.class}, Void.TYPE);
                                if (!patch.isSupported) {
                                    DeviceHelper.this.aaid = aaid;
                                    DeviceHelper.this.getInnerReyunId(context, listener);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void getInnerReyunId(final Context context, final OnDeviceIdsListener listener) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{context, listener}, this, DeviceHelper.changeQuickRedirect, false, 119, new Class[]{Context.class, OnDeviceIdsListener.class}, Void.TYPE);
        if (!patch.isSupported) {
            // The Reyun id is not kept in a field; it only reaches the listener as an argument, so
            // no getter can return it.
            DeviceUtils.loadReyunId(context, 0, new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onResult(final String reyunId) {
                    PatchProxyResult patch = PatchProxy.proxy(new Object[]{reyunId}, this, changeQuickRedirect, false, 124, new Class[]{String.class}, Void.TYPE);
                    if (!patch.isSupported) {
                        // With a null listener, the chain still runs and stores every field, but
                        // nothing is notified.
                        if (listener != null) {
                            listener.onDeviceIdsReady(DeviceHelper.this.unionDeviceId, DeviceHelper.this.oaid, DeviceHelper.this.androidId, DeviceHelper.this.aaid, reyunId);
                        }

                    }
                }
            });
        }
    }

    /**
     * Receives the results once per init call, in an order that differs from the collection order:
     * the union id comes first and the Reyun id comes last.
     */
    public interface OnDeviceIdsListener {

        void onDeviceIdsReady(String unionDeviceId, String oaid, String androidId, String aaid, String reyunId);
    }
}
