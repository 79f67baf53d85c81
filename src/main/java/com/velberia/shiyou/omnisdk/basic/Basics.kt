package com.velberia.shiyou.omnisdk.basic

import java.math.BigDecimal
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

/** Lower-case hex md5 of the UTF-8 bytes; null when the digest can't be made. */
fun md5(text: String): String? = runCatching {
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}.getOrNull()

/** A yuan amount as whole fen, read through its decimal text so that 0.29 gives 29, not 28. */
fun Double.toCent(): Int = BigDecimal.valueOf(this).movePointRight(2).toInt()

fun toJson(map: Map<String, Any?>): String = JSONObject(map).toString()

/** The JSON object that this value's text holds, or null when it holds none. */
fun Any.toMap(): Map<String, Any?>? = try {
    val json = JSONObject(toString())
    json.keys().asSequence().associateWith { json.opt(it) }
} catch (e: JSONException) {
    null
}
