package com.velberia.shiyou.omnisdk.basic.build

/** Turns on the SDK's debug logs. */
const val DEBUG_MODE: Boolean = false
