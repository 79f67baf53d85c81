/*
 * Pins down the string helpers in TextUtils and the class's hot-fix hook. buildQuery is checked
 * for key order, filtered keys, null values, empty or null input, and both output forms;
 * isSameIgnoreCase for nulls; intToIp for byte order. tearDown clears the static redirect so that
 * the patch test cannot change the others.
 */
package com.nd.analytics.common.utils.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.xrobust.ChangeQuickRedirect;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TextUtilsTest {

    @After
    public void tearDown() {
        TextUtils.changeQuickRedirect = null;
    }

    /**
     * Builds a HashMap from alternating keys and values. HashMap order is arbitrary, so a passing
     * test shows that buildQuery sorts the keys itself; an odd count of arguments would throw.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void buildQueryJoinsValuesInSortedKeyOrder() {
        Map<String, Object> params = map("b", 2, "a", 1, "C", 3);
        // Keys follow String natural order, so upper-case "C" comes before "a". The formatted form
        // is key=value joined by &; the unformatted form is the values alone, 3, 1, 2, giving
        // "312".
        assertEquals("C=3&a=1&b=2", TextUtils.buildQuery(params, true));
        assertEquals("312", TextUtils.buildQuery(params, false));
    }

    @Test
    public void buildQueryDropsFilteredKeysAndNullValuesWithoutStraySeparator() {
        // Filter "A" removes key "a" regardless of case, and the null value of b is dropped,
        // leaving "c=3" with no & at either end.
        assertEquals("c=3", TextUtils.buildQuery(map("a", 1, "b", null, "c", 3), true, "A"));
        assertEquals("b=2", TextUtils.buildQuery(map("a", null, "b", 2), true));
        assertEquals("3", TextUtils.buildQuery(map("a", 1, "b", null, "c", 3), false, "a"));
        // A null filter array is accepted and removes nothing.
        assertEquals("a=1", TextUtils.buildQuery(map("a", 1), true, (String[]) null));
    }

    @Test
    public void buildQueryOfNullOrEmptyMapIsEmpty() {
        assertEquals("", TextUtils.buildQuery(null, true));
        assertEquals("", TextUtils.buildQuery(new HashMap<>(), false));
    }

    @Test
    public void isSameIgnoreCaseTreatsNullAsEqualOnlyToNull() {
        assertTrue(TextUtils.isSameIgnoreCase("appKey", "APPKEY"));
        assertTrue(TextUtils.isSameIgnoreCase(null, null));
        assertFalse(TextUtils.isSameIgnoreCase(null, "a"));
        assertFalse(TextUtils.isSameIgnoreCase("a", null));
        assertFalse(TextUtils.isSameIgnoreCase("a", "b"));
    }

    @Test
    public void intToIpPutsTheFirstOctetInTheLowestByte() {
        assertEquals("192.168.0.1", TextUtils.intToIp(0x0100A8C0));
        assertEquals("10.0.0.255", TextUtils.intToIp(0xFF00000A));
    }

    @Test
    public void patchReplacesOnlyTheMethodsItSupports() {
        TextUtils.changeQuickRedirect = new ChangeQuickRedirect() {
            @Override
            public boolean isSupported(int methodNumber, Object[] args) {
                // The test expects buildQuery to ask with 176, so only that call is replaced.
                return methodNumber == 176;
            }

            @Override
            public Object accessDispatch(int methodNumber, Object[] args) {
                return "patched:" + args[1];
            }
        };
        assertEquals("patched:1", TextUtils.buildQuery(map("a", 1), true));
        // intToIp still runs its own body: 1 sits in the lowest byte, so it gives 1.0.0.0.
        assertEquals("1.0.0.0", TextUtils.intToIp(1));
    }
}
