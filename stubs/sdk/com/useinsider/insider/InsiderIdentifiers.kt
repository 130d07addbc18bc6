// Stand-in for the Insider SDK (com.useinsider.insider; not served here): identifiers given at
// login, chainable like the SDK's builder.
package com.useinsider.insider

class InsiderIdentifiers {

    var email: String? = null
        private set
    var userID: String? = null
        private set

    private val custom = LinkedHashMap<String, String?>()
    val customIdentifiers: Map<String, String?> get() = LinkedHashMap(custom)

    /**
     * Email, user id and custom keys only; the real builder also takes a phone number.
     */
    fun addEmail(email: String?): InsiderIdentifiers {
        this.email = email
        return this
    }

    fun addUserID(userID: String?): InsiderIdentifiers {
        this.userID = userID
        return this
    }

    fun addCustomIdentifier(key: String, value: String?): InsiderIdentifiers {
        custom[key] = value
        return this
    }

    override fun toString(): String = "InsiderIdentifiers(email=$email, userID=$userID, custom=$custom)"
}
