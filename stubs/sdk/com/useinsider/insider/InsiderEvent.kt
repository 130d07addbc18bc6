// Stand-in for the Insider SDK (com.useinsider.insider; not served here): an event being tagged.
// build() records it in Insider.Instance.taggedEvents instead of sending it.
package com.useinsider.insider

class InsiderEvent internal constructor(val name: String) {

    private val params = LinkedHashMap<String, Any?>()

    /** Parameters in the order they were added. */
    val parameters: Map<String, Any?> get() = LinkedHashMap(params)

    /**
     * Only string parameters exist here; the real event also takes ints, booleans and dates.
     */
    fun addParameterWithString(key: String, value: String?): InsiderEvent {
        params[key] = value
        return this
    }

    fun build() {
        Insider.Instance.record(this)
    }

    override fun toString(): String = "InsiderEvent($name, $params)"
}
