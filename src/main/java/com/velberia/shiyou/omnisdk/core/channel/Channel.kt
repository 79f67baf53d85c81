/*
 * Declares the calls that a channel plug-in answers for the core: lifecycle, sign-in, payment,
 * role reports, exit and feature queries. In OmniChannel, the login and pay methods return
 * nothing; their results reach the host as events on OmniBus, often after the main looper runs.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.os.Bundle
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo

/** A channel plug-in, created and called by the OmniSDK core. */
abstract class Channel {
    abstract fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    abstract fun login(activity: Activity, loginParam: Map<String, String>)

    abstract fun pay(activity: Activity, product: Product, order: Order)

    abstract fun getChannelPayExtInfo(product: Product): String

    abstract fun onCreateRole(roleInfo: RoleInfo)

    abstract fun onEnterGame(roleInfo: RoleInfo)

    abstract fun onExit(activity: Activity, callback: ExitCallback)

    /**
     * The name comes as plain text; OmniChannel answers true for SINGLETON_LOGIN and SINGLETON_PAY
     * only.
     */
    abstract fun isSupported(functionName: String): Boolean
}
