/*
 * Plain value types that the host passes to a channel: product, order and role.
 */
package com.velberia.shiyou.omnisdk.core.entity

/** payAmount is in yuan. */
data class Product(
    val productId: String,
    val productName: String = "",
    val productDesc: String = "",
    val payAmount: Double
)

/**
 * extJson may hold a nonceStr JSON with a notifyUrl, which OmniChannel reads, as OmniChannelTest
 * shows.
 */
data class Order(val orderId: String, val extJson: String = "")

data class RoleInfo(
    val roleId: String,
    val roleLevel: String,
    val roleName: String,
    val serverId: String,
    val serverName: String
)
