// Stand-in for the hot-fix runtime (com.nd.xrobust), which can't be had: see README.
package com.nd.xrobust;

/**
 * A patch set on a class's static changeQuickRedirect field. It says which method numbers it
 * replaces and runs them in their place.
 */
public interface ChangeQuickRedirect {

    boolean isSupported(int methodNumber, Object[] args);

    Object accessDispatch(int methodNumber, Object[] args);
}
