// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here): ad errors.
// The stand-in only ever reports LoadAdError(NO_FILL, "No fill.").
package com.google.android.gms.ads

open class AdError @JvmOverloads constructor(
    val code: Int,
    val message: String,
    val domain: String = ERROR_DOMAIN,
    val cause: AdError? = null
) {
    /**
     * Plain text here; the real AdError.toString() gives the error as JSON.
     */
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"

    companion object {
        const val ERROR_DOMAIN = "com.google.android.gms.ads"
    }
}

class LoadAdError @JvmOverloads constructor(
    code: Int,
    message: String,
    domain: String = ERROR_DOMAIN,
    cause: AdError? = null
) : AdError(code, message, domain, cause) {
    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3

        internal fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No fill.")
    }
}
