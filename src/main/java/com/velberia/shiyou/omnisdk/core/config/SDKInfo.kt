package com.velberia.shiyou.omnisdk.core.config

/** The channel's settings, filled by the host before the channel is created. */
object SDKInfo {
    var omniChannelAppId: String = ""
    var omniChannelAppKey: String = ""
    var omniNotifyServiceUrl: String = ""
    var omniChannelDebugMode: Boolean = false
}
