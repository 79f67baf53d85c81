/*
 * Holds static string helpers. buildQuery flattens a map into one string in sorted key order,
 * using isSameIgnoreCase to drop filtered keys, and intToIp renders a packed int as a dotted
 * address. Each method first asks PatchProxy and returns its result when supported.
 */
package com.nd.analytics.common.utils.text;

import com.nd.xrobust.ChangeQuickRedirect;
import com.nd.xrobust.PatchProxy;
import com.nd.xrobust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TextUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Joins the values of the map in sorted key order, skipping the keys in filterKeys (ignoring case)
     * and null values. When isFormatQuery is set, the entries are written as key=value joined by "&".
     */
    public static String buildQuery(Map<String, Object> params, boolean isFormatQuery, String... filterKeys) {
        // The boolean is passed to PatchProxy as a byte, 1 or 0, in the argument array.
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{params, (byte) (isFormatQuery ? 1 : 0), filterKeys}, null, TextUtils.changeQuickRedirect, true, 176, new Class[]{Map.class, Boolean.TYPE, String[].class}, String.class);
        if (patch.isSupported) {
            return (String) patch.result;
        } else {
            StringBuilder sb = new StringBuilder();
            // A null or empty map gives an empty string without looking at the filters.
            if (params == null || params.isEmpty()) {
                return sb.toString();
            }

            List<String> keys = new ArrayList<>(params.keySet());
            // The sort is case-sensitive natural String order, so "B" sorts before "a", and a null
            // key makes the sort throw.
            Collections.sort(keys);

            for (String key : keys) {
                boolean find = false;
                if (filterKeys == null) {
                    // Treating a null filter array as empty lets the loop below run with no
                    // matches.
                    filterKeys = new String[0];
                }

                for (String filterKey : filterKeys) {
                    if (isSameIgnoreCase(filterKey, key)) {
                        find = true;
                        break;
                    }
                }

                // For example, with {b=2, a=1, sign=x}, filter "SIGN" and format mode, the result
                // is "a=1&b=2".
                if (!find) {
                    Object value = params.get(key);
                    if (value != null) {
                        if (isFormatQuery) {
                            // The separator goes only before later entries, so there is never a
                            // leading "&", even when the first keys are skipped.
                            if (sb.length() > 0) {
                                sb.append("&");
                            }

                            sb.append(key).append("=").append(value);
                        } else {
                            // Without format mode, values are joined with no separator, so {b=2,
                            // a=1} gives "12".
                            sb.append(value);
                        }
                    }
                }
            }

            return sb.toString();
        }
    }

    public static boolean isSameIgnoreCase(String s1, String s2) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{s1, s2}, null, TextUtils.changeQuickRedirect, true, 177, new Class[]{String.class, String.class}, Boolean.TYPE);
        if (patch.isSupported) {
            return (Boolean) patch.result;
        } else if (s1 == null) {
            // Two nulls count as equal, and null never equals a non-null string.
            return s2 == null;
        } else {
            return s1.equalsIgnoreCase(s2);
        }
    }

    /** Formats an IPv4 address stored with its first octet in the lowest byte. */
    public static String intToIp(int i) {
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{i}, null, TextUtils.changeQuickRedirect, true, 178, new Class[]{Integer.TYPE}, String.class);
        if (patch.isSupported) {
            return (String) patch.result;
        } else {
            return (i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "." + (i >> 24 & 255);
        }
    }
}
