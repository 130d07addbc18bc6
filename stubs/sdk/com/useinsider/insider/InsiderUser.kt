// Stand-in for the Insider SDK (com.useinsider.insider; not served here): the current user. It
// keeps the attributes and the logged-in identifiers so tests can read them.
package com.useinsider.insider

class InsiderUser internal constructor() {

    private val attributes = LinkedHashMap<String, Any?>()

    /** Custom attributes set so far (String or Boolean values). */
    val customAttributes: Map<String, Any?> get() = synchronized(attributes) { LinkedHashMap(attributes) }

    /** Identifiers of the last login(); null when logged out. */
    var identifiers: InsiderIdentifiers? = null
        private set

    val isLoggedIn: Boolean get() = identifiers != null

    fun setCustomAttributeWithString(key: String, value: String?): InsiderUser {
        synchronized(attributes) { attributes[key] = value }
        return this
    }

    fun setCustomAttributeWithBoolean(key: String, value: Boolean): InsiderUser {
        synchronized(attributes) { attributes[key] = value }
        return this
    }

    fun login(identifiers: InsiderIdentifiers) {
        this.identifiers = identifiers
    }

    /** Like the SDK, logging out starts a fresh anonymous user: identifiers and attributes go. */
    fun logout() {
        identifiers = null
        synchronized(attributes) { attributes.clear() }
    }

    internal fun reset() = logout()
}
