/*
 * Field names shared by the payment signature map in createVivoPayInfo.
 */
package com.velberia.shiyou.omnisdk.channel.vivo

internal object MapKeys {
    const val APP_ID = "appId"
    const val CP_ORDER_NUMBER = "cpOrderNumber"
    const val ORDER_AMOUNT = "orderAmount"
    const val PRODUCT_NAME = "productName"
    const val PRODUCT_DESC = "productDesc"
    const val EXT_INFO = "extInfo"
    const val NOTIFY_URL = "notifyUrl"
}
