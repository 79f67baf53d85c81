/*
 * Reads the vivo channel settings from SDKInfo and builds a signed VivoPayInfo for one payment.
 * createVivoPayInfo passes the order fields to sign. sign filters the fields, sorts them, joins
 * them into key=value pairs, appends the digest of the app key and hashes the whole string. The
 * builder then receives the same values together with that signature.
 */
package com.velberia.shiyou.omnisdk.channel.vivo

import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.vivo.unionsdk.open.VivoPayInfo

fun getVivoAppId(): String = SDKInfo.omniChannelAppId

fun getVivoAppKey(): String = SDKInfo.omniChannelAppKey

fun getVivoNotifyUrl(): String = SDKInfo.omniNotifyServiceUrl

fun getVivoDebugMode(): Boolean = SDKInfo.omniChannelDebugMode

fun createVivoPayInfo(
    sdkOrderId: String,
    payAmount: Int,
    productName: String,
    productDesc: String,
    payCallbackUrl: String,
    openUid: String,
): VivoPayInfo {
    // The signed map mirrors the builder's fields, with sdkOrderId used as both order number and
    // extInfo. A blank notifyUrl is dropped by sign just as the builder skips it below, so the
    // signature matches what is sent. ExtUid is not part of the signature.
    val vivoSign = sign(
        mapOf(
            MapKeys.APP_ID to getVivoAppId(),
            MapKeys.CP_ORDER_NUMBER to sdkOrderId,
            MapKeys.ORDER_AMOUNT to "$payAmount",
            MapKeys.PRODUCT_NAME to productName,
            MapKeys.PRODUCT_DESC to productDesc,
            MapKeys.EXT_INFO to sdkOrderId,
            MapKeys.NOTIFY_URL to payCallbackUrl
        )
    )
    return VivoPayInfo.Builder().also { builder ->
        builder.setAppId(getVivoAppId())
        builder.setCpOrderNo(sdkOrderId)
        builder.setOrderAmount("$payAmount")
        builder.setProductName(productName)
        builder.setProductDesc(productDesc)
        builder.setExtInfo(sdkOrderId)
        if (payCallbackUrl.isNotBlank()) {
            builder.setNotifyUrl(payCallbackUrl)
        }
        builder.setVivoSignature(vivoSign)
        if (openUid.isNotBlank()) {
            builder.setExtUid(openUid)
        }
    }.build()
}

private const val DELIMITER = "&"

private fun md5Hex(data: String): String {
    // A null digest becomes an empty string, so sign always returns a non-null String.
    return md5(data).orEmpty()
}

// Signs the non-blank params (excluding sign/signType) sorted by key, appending the md5 of the app key.
private fun sign(paramMap: Map<String, String?>): String {
    val validParams: MutableMap<String, String?> = LinkedHashMap()
    for ((key, value) in paramMap) {
        // Keys named sign or signType, in any letter case, are dropped, as are blank keys and null
        // or blank values.
        if (!key.isBlank() && "sign".equals(key, ignoreCase = true).not()
            && "signType".equals(key, ignoreCase = true).not()
            && value.isNullOrBlank().not()
        ) {
            validParams[key] = value
        }
    }
    val stringBuilder = StringBuilder()
    // Keys are sorted by String ordering, so appId=1 and orderAmount=100 join as
    // "appId=1&orderAmount=100". The string that gets hashed is then that text, "&" and
    // md5Hex(appKey). With no valid params, only "&" plus the key digest is hashed.
    for ((key, value) in validParams.toSortedMap()) {
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append(DELIMITER)
        }
        stringBuilder.append("$key=$value")
    }
    return md5Hex("$stringBuilder$DELIMITER${md5Hex(getVivoAppKey())}")
}
