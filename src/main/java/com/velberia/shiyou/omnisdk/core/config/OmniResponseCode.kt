/*
 * Pay outcome codes in PayResult; the lower-case entries need the Suppress.
 */
package com.velberia.shiyou.omnisdk.core.config

@Suppress("EnumEntryName")
enum class OmniResponseCode { paySuccess, payFailed, payUnKnown }
