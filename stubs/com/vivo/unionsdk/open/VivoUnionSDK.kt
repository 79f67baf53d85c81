// Plain stand-in for vivo's union SDK (sign-in, billing, missed orders), which can't be had: see README.
// It keeps what the channel hands it and answers from what a test or an example gave it.
package com.vivo.unionsdk.open

import android.app.Activity
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

interface VivoAccountCallback {
    fun onVivoAccountLogin(name: String?, openID: String?, authToken: String?)
    fun onVivoAccountLogout(code: Int)
    fun onVivoAccountLoginCancel()
}

interface VivoRealNameInfoCallback {
    fun onGetRealNameInfoSucc(isRealName: Boolean, age: Int)
    fun onGetRealNameInfoFailed()
}

interface VivoExitCallback {
    fun onExitCancel()
    fun onExitConfirm()
}

data class OrderResultInfo(val transNo: String?)

fun interface VivoPayCallback {
    fun onVivoPayResult(code: Int, orderResultInfo: OrderResultInfo)
}

fun interface MissOrderEventHandler {
    fun process(orderResultInfos: List<OrderResultInfo?>?)
}

data class VivoRoleInfo(
    val roleId: String,
    val roleLevel: String,
    val roleName: String,
    val serviceAreaId: String,
    val serviceAreaName: String
)

data class VivoPayInfo(
    val appId: String? = null,
    val cpOrderNo: String? = null,
    val orderAmount: String? = null,
    val productName: String? = null,
    val productDesc: String? = null,
    val extInfo: String? = null,
    val notifyUrl: String? = null,
    val vivoSignature: String? = null,
    val extUid: String? = null
) {
    class Builder {
        private var info = VivoPayInfo()
        fun setAppId(value: String) = apply { info = info.copy(appId = value) }
        fun setCpOrderNo(value: String) = apply { info = info.copy(cpOrderNo = value) }
        fun setOrderAmount(value: String) = apply { info = info.copy(orderAmount = value) }
        fun setProductName(value: String) = apply { info = info.copy(productName = value) }
        fun setProductDesc(value: String) = apply { info = info.copy(productDesc = value) }
        fun setExtInfo(value: String) = apply { info = info.copy(extInfo = value) }
        fun setNotifyUrl(value: String) = apply { info = info.copy(notifyUrl = value) }
        fun setVivoSignature(value: String) = apply { info = info.copy(vivoSignature = value) }
        fun setExtUid(value: String) = apply { info = info.copy(extUid = value) }
        fun build() = info
    }
}

object VivoUnionSDK {
    /** The code that payV2 answers while no test has set a result: not paid. */
    const val PAY_UNPAID = -2

    // What a test or an example gives the stand-in.
    /** (name, openId, authToken) that login reports; null: the user cancels. */
    var account: Triple<String?, String?, String?>? = null
    /** (isRealName, age) that the real-name query reports; null: the query fails. */
    var realNameInfo: Pair<Boolean, Int>? = null
    /** (code, transNo) that payV2 reports; only a test's own call sets it. */
    var payResult: Pair<Int, String?> = PAY_UNPAID to null
    var exitConfirmed = false
    @Volatile
    var missedOrders: List<OrderResultInfo?> = emptyList()

    // What the stand-in kept.
    var privacyAgreed = false
    var accountCallback: VivoAccountCallback? = null
        private set
    var missOrderEventHandler: MissOrderEventHandler? = null
        private set
    var lastPayInfo: VivoPayInfo? = null
        private set
    val completedOrders = CopyOnWriteArrayList<Pair<List<String>, Boolean>>()
    val reportedRoles = CopyOnWriteArrayList<VivoRoleInfo>()

    fun onPrivacyAgreed(context: Context) {
        privacyAgreed = true
    }

    fun registerAccountCallback(activity: Activity, callback: VivoAccountCallback) {
        accountCallback = callback
    }

    fun registerMissOrderEventHandler(context: Context, handler: MissOrderEventHandler) {
        missOrderEventHandler = handler
    }

    fun login(activity: Activity) {
        val callback = accountCallback ?: return
        account?.let { (name, openId, authToken) -> callback.onVivoAccountLogin(name, openId, authToken) }
            ?: callback.onVivoAccountLoginCancel()
    }

    fun getRealNameInfo(activity: Activity, callback: VivoRealNameInfoCallback) {
        realNameInfo?.let { (isRealName, age) -> callback.onGetRealNameInfoSucc(isRealName, age) }
            ?: callback.onGetRealNameInfoFailed()
    }

    fun payV2(activity: Activity, payInfo: VivoPayInfo, callback: VivoPayCallback) {
        lastPayInfo = payInfo
        callback.onVivoPayResult(payResult.first, OrderResultInfo(payResult.second))
    }

    fun queryMissOrderResult(openId: String) {
        missOrderEventHandler?.process(missedOrders)
    }

    fun reportOrderComplete(transNos: List<String>, missing: Boolean) {
        completedOrders += transNos to missing
        missedOrders = missedOrders.filter { it?.transNo !in transNos }
    }

    fun reportRoleInfo(roleInfo: VivoRoleInfo) {
        check(privacyAgreed) { "reportRoleInfo called before the privacy policy was agreed" }
        reportedRoles += roleInfo
    }

    fun exit(activity: Activity, callback: VivoExitCallback) {
        if (exitConfirmed) callback.onExitConfirm() else callback.onExitCancel()
    }
}
