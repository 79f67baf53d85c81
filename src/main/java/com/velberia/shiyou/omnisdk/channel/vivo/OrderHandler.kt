/*
 * Connects this SDK to vivo's missed-order flow. registerOrderEventHandler installs the single
 * shared missOrderEventHandler with VivoUnionSDK. queryAndProcessAsync asks the SDK, on an IO
 * coroutine, to query missed orders for an account. The handler reports each non-blank transNo it
 * receives as complete with missing=true, while reportCurrentOrderComplete reports one
 * just-finished order with missing=false. Every SDK call is wrapped in runCatching, and failures
 * are only printed in debug mode.
 */
package com.velberia.shiyou.omnisdk.channel.vivo

import android.content.Context
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.vivo.unionsdk.open.MissOrderEventHandler
import com.vivo.unionsdk.open.VivoUnionSDK

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object OrderHandler {

    private const val tag = "ViOrderHandler# "

    /**
     * Null lists, null items and blank transNo values are skipped, and nothing is reported when
     * none remain.
     */
    private val missOrderEventHandler = MissOrderEventHandler { orderResultList ->
        runCatching {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "MissOrderEventHandler Callback: $orderResultList")
            }
            val transNoList = orderResultList?.mapNotNull { item ->
                item?.transNo?.takeIf { it.isNotBlank() }
            }
            if (!transNoList.isNullOrEmpty()) {
                // A fresh scope with no kept Job is created here, so this object never cancels the
                // launched report.
                CoroutineScope(Dispatchers.IO).launch {
                    reportOrderComplete(transNoList, true)
                }
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun registerOrderEventHandler(context: Context) {
        runCatching {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "registerOrderEventHandler(...) called")
            }
            VivoUnionSDK.registerMissOrderEventHandler(context, missOrderEventHandler)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun queryAndProcessAsync(accountOpenId: String?) {
        // A null or blank open id skips the query entirely.
        if (!accountOpenId.isNullOrBlank()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "queryAndProcessAsync(...) called")
            }
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    VivoUnionSDK.queryMissOrderResult(accountOpenId)
                }.onFailure {
                    if (DEBUG_MODE) it.printStackTrace()
                }
            }
        }
    }

    fun reportCurrentOrderComplete(transNo: String?) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "reportCurrentOrderComplete, transNo = $transNo")
        }
        if (!transNo.isNullOrBlank()) {
            // Unlike the missed-order path, this report runs synchronously on the caller's thread.
            reportOrderComplete(listOf(transNo), false)
        }
    }

    private fun reportOrderComplete(transNoList: List<String>, missing: Boolean) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "reportOrderComplete, [ $transNoList , $missing ]")
        }
        runCatching {
            VivoUnionSDK.reportOrderComplete(transNoList, missing)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

}
