/*
 * Connects the vivo union SDK to the Omni channel layer and reports every outcome as an event
 * posted on OmniBus. onCreate registers the vivo account callback and the order handler, then
 * posts init success. login stores the activity weakly and starts vivo login. The login callback
 * saves the openId, asks for real-name info through the stored activity, and posts login success.
 * pay builds a VivoPayInfo from the product, the order and the saved openId, then turns the payV2
 * result code into success, cancel or failure events. Payments made before a login callback send
 * an empty openUid.
 */
package com.velberia.shiyou.omnisdk.channel.vivo

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.toCent
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelLogout
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.vivo.unionsdk.open.VivoAccountCallback
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoRealNameInfoCallback
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OmniChannel : Channel() {

    /**
     * Set on each login and read by queryRealNameInfo. A weak reference means a finished activity
     * can be collected; in that case the real-name step is skipped.
     */
    private var loginCacheActivity: WeakReference<Activity>? = null

    private val tag = "ViCnChannel# "

    // region vivo联运特化属性
    @Volatile
    private var vivoOpenId: String = ""
    // endregion

    //region 联运回调接口
    private val vivoAccountCallback = object : VivoAccountCallback {
        // Can arrive for any login, not only ones started by login(); a null openID is passed
        // unchanged to OrderHandler.
        override fun onVivoAccountLogin(name: String?, openID: String?, authToken: String?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login successfully, [ $openID , $name , *** ]")

            OrderHandler.queryAndProcessAsync(openID)
            // Later payments send this value as openUid. A null openID is stored as an empty
            // string.
            this@OmniChannel.vivoOpenId = openID ?: ""

            // A key is added only when its value is non-blank, so listeners may get a map without
            // uid, name or auth_token.
            val loginInfoMap = mutableMapOf<String, Any?>()
            if (!openID.isNullOrBlank()) loginInfoMap["uid"] = openID
            if (!name.isNullOrBlank()) loginInfoMap["name"] = name
            if (!authToken.isNullOrBlank()) loginInfoMap["auth_token"] = authToken

            // The real-name query starts from a coroutine on MainScope, which uses the main
            // dispatcher.
            MainScope().launch {
                queryRealNameInfo(loginInfoMap)
            }
        }

        override fun onVivoAccountLogout(code: Int) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onAccountLogout(...) called, code = $code")
            postAccountChannelLogout(OmniBus, false)
        }

        override fun onVivoAccountLoginCancel() {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onAccountLoginCancel(...) called")
            callbackLoginCancelled()
        }
    }
    // endregion

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCreate(...) called")

        // 渠道SDK初始化
        VivoUnionSDK.onPrivacyAgreed(activity)
        // The account callback is registered before init success is posted, so a login started
        // after init has a receiver for its result.
        VivoUnionSDK.registerAccountCallback(activity, vivoAccountCallback)
        OrderHandler.registerOrderEventHandler(activity.applicationContext)
        postInitSuccess(OmniBus)
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login(...) called")

        // The stored activity is swapped inside the coroutine just before VivoUnionSDK.login, so
        // the real-name query uses the activity from the most recent login.
        MainScope().launch {
            loginCacheActivity?.clear()
            loginCacheActivity = WeakReference(activity)
            VivoUnionSDK.login(activity)
        }
    }

    // region 回调整理的部分
    /**
     * 请求实名认证信息
     *
     * @param userInfoMap 从登录回调获取的原始用户信息
     */
    fun queryRealNameInfo(userInfoMap: Map<String, Any?>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "queryRealNameInfo(...) called")

        // If the activity has been collected, login still succeeds, using the default values
        // isRealName false and age 0.
        val realNameActivity = loginCacheActivity?.get()
        if (realNameActivity == null) {
            callbackLoginSucceeded(userInfoMap)
            return
        }
        // Both callback branches end in callbackLoginSucceeded, so the query gives one login
        // success whether it passes or fails. On failure the defaults are used.
        VivoUnionSDK.getRealNameInfo(realNameActivity, object : VivoRealNameInfoCallback {
            override fun onGetRealNameInfoSucc(isRealName: Boolean, age: Int) {
                if (DEBUG_MODE) Log.d(
                    "OmniSDK=> $tag",
                    "onGetRealNameInfoSucc(...) called : [ isRealName = $isRealName , age = $age ]"
                )
                callbackLoginSucceeded(userInfoMap = userInfoMap, isRealName = isRealName, age = age)
            }

            override fun onGetRealNameInfoFailed() {
                if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onGetRealNameInfoFailed() called")
                callbackLoginSucceeded(userInfoMap = userInfoMap)
            }
        })
    }

    // 总登录成功回调
    private fun callbackLoginSucceeded(
        userInfoMap: Map<String, Any?>,
        isRealName: Boolean = false,
        age: Int = 0
    ) {
        // 添加实名认证信息到ext字段
        val resultMap = userInfoMap + mapOf("ext_data" to toJson(
            mapOf(
                "isRealName" to isRealName,
                "age" to age,
            )
        ))

        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackLoginSucceeded : $resultMap")

        // resultMap is the login map plus an "ext_data" entry holding a JSON string of isRealName
        // and age. For example, uid "u1" with a real-name result of true and age 20 gives {uid=u1,
        // ext_data=JSON of isRealName true and age 20}. Because `+` lets the right side win, an
        // existing ext_data key would be replaced.
        postAccountChannelSuccess(OmniBus, AccountResult.Type.LOGIN, resultMap)
    }

    // 总登录取消回调
    private fun callbackLoginCancelled() {
        postAccountChannelCancel(OmniBus, AccountResult.Type.LOGIN)
    }
    // endregion

    override fun pay(activity: Activity, product: Product, order: Order) {
        // A blank name falls back to productId, and a blank description falls back to the resolved
        // name. If both are blank, both become productId.
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "pay(...) called, [ $product , $order ]")

        // 商品或者购买信息的名称
        val productName = product.productName.ifBlank { product.productId }
        // 商品或者购买信息的描述
        val productDesc = product.productDesc.ifBlank { productName }

        // 先取配置，再取扩展，扩展的优先级更高
        var localVivoNotifyUrl = getVivoNotifyUrl()

        // 订单的扩展信息
        val extInfoMap = order.extJson.toMap()
        // The nonceStr value is parsed as JSON. Its notifyUrl is used only if it starts with
        // "http". A missing or invalid one falls back to the configured getVivoNotifyUrl().
        extInfoMap?.get("nonceStr")?.let {
            // A nonceStr with no notifyUrl gives "", which fails the prefix check and falls back.
            // The "http" prefix also accepts "https" URLs.
            localVivoNotifyUrl = it.toMap()?.get("notifyUrl")?.toString() ?: ""

            if (localVivoNotifyUrl.startsWith("http")) {
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "using server notifyUrl = $localVivoNotifyUrl")
            } else {
                // notifyUrl无效
                localVivoNotifyUrl = getVivoNotifyUrl()
            }
        }

        // openUid is the openId from the last login callback. It is empty if none has arrived yet,
        // and after a null openID.
        val vivoPayInfo = createVivoPayInfo(
            sdkOrderId = order.orderId,
            // Vivo接口单位是分
            payAmount = product.payAmount.toCent(),
            productName = productName,
            productDesc = productDesc,
            payCallbackUrl = localVivoNotifyUrl,
            openUid = vivoOpenId
        )

        MainScope().launch {
            startToPay(activity, vivoPayInfo, order)
        }
    }

    private fun startToPay(
        activity: Activity,
        vivoPayInfo: VivoPayInfo,
        order: Order
    ) {
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "startToPay(...) called, VivoPayInfo: [ $vivoPayInfo ]"
        )

        VivoUnionSDK.payV2(activity, vivoPayInfo) { code, orderNo ->
            if (DEBUG_MODE) Log.d(
                "OmniSDK=> $tag",
                "pay finished, [ $code , $orderNo ]"
            )

            // Carries the raw code both as a number and as text, for example -2 becomes (-2,
            // "-2"), in failure events.
            val internalErrorPair = code to code.toString()

            // -100 means an unknown result and -1 a cancel, which is posted without the order. 0
            // means success, and any other code is a failure.
            when (code) {
                -100 -> {
                    // 支付结果未知
                    postPayProjectFailure(
                        OmniBus,
                        OmniResponseCode.payUnKnown,
                        internalErrorPair,
                        order
                    )
                }

                -1 -> {
                    // 支付取消
                    postPayProjectCancel(OmniBus)
                }

                // The vivo transaction number is reported to OrderHandler before the success event
                // is posted.
                0 -> {
                    //支付成功,通知服务器
                    OrderHandler.reportCurrentOrderComplete(orderNo.transNo)
                    postPayProjectSuccess(OmniBus, OmniResponseCode.paySuccess, order)
                }

                else -> {
                    // 支付失败
                    postPayProjectFailure(
                        OmniBus,
                        OmniResponseCode.payFailed,
                        internalErrorPair,
                        order
                    )
                }
            }
        }
    }

    /**
     * Returns the same fixed version JSON for every product; product is not read.
     */
    override fun getChannelPayExtInfo(product: Product): String {
        return toJson(mapOf("version" to "5_4.6.0.1"))
    }

    /**
     * Role creation and entering the game send identical reports through reportGameRoleInfo.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        reportGameRoleInfo(roleInfo)
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        reportGameRoleInfo(roleInfo)
    }

    private fun reportGameRoleInfo(roleInfo: RoleInfo) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "reportGameRoleInfo(...) called, $roleInfo")

        val vivoRoleInfo = VivoRoleInfo(
            roleInfo.roleId,
            roleInfo.roleLevel,
            roleInfo.roleName,
            roleInfo.serverId,
            roleInfo.serverName
        )

        // Any Throwable from reportRoleInfo is swallowed, and its stack trace is printed only in
        // debug mode, so a failed role report never reaches the caller.
        try {
            VivoUnionSDK.reportRoleInfo(vivoRoleInfo)
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) throwable.printStackTrace()
        }
    }

    override fun onExit(
        activity: Activity,
        callback: ExitCallback
    ) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExit(...) called")

        MainScope().launch {
            // callback.onExit(true) runs only on confirm. On cancel the ExitCallback is never
            // invoked.
            VivoUnionSDK.exit(activity, object : VivoExitCallback {
                override fun onExitCancel() {
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "exit cancelled")
                }

                override fun onExitConfirm() {
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "exit successfully")
                    callback.onExit(true)
                }
            })
        }
    }

    /**
     * Only SINGLETON_LOGIN and SINGLETON_PAY are reported as supported; every other function name
     * returns false.
     */
    override fun isSupported(functionName: String): Boolean = when (functionName) {
        ChannelFunctionName.SINGLETON_LOGIN.name,
        ChannelFunctionName.SINGLETON_PAY.name -> true

        else -> false
    }
}
