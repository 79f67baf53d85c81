// Stand-in for the hot-fix runtime (com.nd.xrobust), which can't be had: see README.
package com.nd.xrobust;

public class PatchProxy {

    /**
     * Asks the given redirect whether it replaces the method; when it does, its result is handed
     * back and the caller skips its own body.
     */
    public static PatchProxyResult proxy(Object[] args, Object thisObject, ChangeQuickRedirect redirect,
                                         boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult patch = new PatchProxyResult();
        if (redirect != null && redirect.isSupported(methodNumber, args)) {
            patch.isSupported = true;
            patch.result = redirect.accessDispatch(methodNumber, args);
        }
        return patch;
    }
}
