/*
 * Defines the events the channel posts on OmniBus, with one helper per outcome that builds an
 * event and posts it. Each helper calls OmniBus.post directly, so every listener runs on the
 * caller's thread before the helper returns. Listeners tell outcomes apart by event type and
 * status, and data-class equality lets tests compare posted events with expected values.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order

data class InitResult(val success: Boolean)

/**
 * data defaults to an empty map, so a cancel event equals AccountResult(CANCEL, LOGIN).
 */
data class AccountResult(val status: Status, val type: Type, val data: Map<String, Any?> = emptyMap()) {
    enum class Status { SUCCESS, CANCEL }
    enum class Type { LOGIN }
}

data class LogoutResult(val switchAccount: Boolean)

/**
 * A success carries a code and an order, a cancel carries neither, and a failure carries all
 * three.
 */
data class PayResult(
    val status: Status,
    val code: OmniResponseCode? = null,
    val internalError: Pair<Int, String>? = null,
    val order: Order? = null
) {
    enum class Status { SUCCESS, CANCEL, FAILURE }
}

fun postInitSuccess(bus: OmniBus) = bus.post(InitResult(true))

fun postAccountChannelSuccess(bus: OmniBus, type: AccountResult.Type, data: Map<String, Any?>) =
    bus.post(AccountResult(AccountResult.Status.SUCCESS, type, data))

fun postAccountChannelCancel(bus: OmniBus, type: AccountResult.Type) =
    bus.post(AccountResult(AccountResult.Status.CANCEL, type))

fun postAccountChannelLogout(bus: OmniBus, switchAccount: Boolean) = bus.post(LogoutResult(switchAccount))

fun postPayProjectSuccess(bus: OmniBus, code: OmniResponseCode, order: Order) =
    bus.post(PayResult(PayResult.Status.SUCCESS, code, order = order))

fun postPayProjectCancel(bus: OmniBus) = bus.post(PayResult(PayResult.Status.CANCEL))

/**
 * In OmniChannelTest, vivo code 7 becomes internalError 7 to "7".
 */
fun postPayProjectFailure(bus: OmniBus, code: OmniResponseCode, internalError: Pair<Int, String>, order: Order) =
    bus.post(PayResult(PayResult.Status.FAILURE, code, internalError, order))
