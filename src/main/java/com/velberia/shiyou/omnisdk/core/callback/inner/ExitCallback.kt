/*
 * The channel calls this on exit; in the vivo tests it runs only after a confirmed exit, with
 * true.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

fun interface ExitCallback {
    fun onExit(exit: Boolean)
}
