package com.velberia.shiyou.omnisdk.core.bus

import java.util.concurrent.CopyOnWriteArrayList

/** Carries the channel's results to the listeners that the host registers. */
object OmniBus {
    private val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    fun register(listener: (Any) -> Unit) {
        listeners += listener
    }

    fun post(event: Any) {
        listeners.forEach { it(event) }
    }
}
