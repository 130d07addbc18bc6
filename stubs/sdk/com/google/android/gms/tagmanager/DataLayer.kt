// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager; not served here): the data
// layer. Pushes are kept (oldest first) in [pushes] instead of being sent.
package com.google.android.gms.tagmanager

import java.util.concurrent.CopyOnWriteArrayList

class DataLayer internal constructor() {

    private val pushed = CopyOnWriteArrayList<Map<String, Any?>>()

    /** Every map pushed so far, oldest first (copies). */
    val pushes: List<Map<String, Any?>> get() = pushed.toList()

    /** Values of "event" in the pushes, oldest first. */
    val events: List<Any?> get() = pushed.map { it["event"] }

    /**
     * Only stores a copy; the real data layer merges it into its model and may fire tags.
     */
    fun push(update: Map<String, Any?>) {
        pushed.add(LinkedHashMap(update))
    }

    fun push(key: String, value: Any?) {
        push(mapOf(key to value))
    }

    fun clear() {
        pushed.clear()
    }
}
