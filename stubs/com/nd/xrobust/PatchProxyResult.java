// Stand-in for the hot-fix runtime (com.nd.xrobust), which can't be had: see README.
package com.nd.xrobust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
