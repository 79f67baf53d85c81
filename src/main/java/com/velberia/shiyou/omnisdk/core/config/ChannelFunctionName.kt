/*
 * Optional channel features; tests pass their names to isSupported as strings.
 */
package com.velberia.shiyou.omnisdk.core.config

enum class ChannelFunctionName { SINGLETON_LOGIN, SINGLETON_PAY }
