// Stand-in for Google Play services (com.google.android.gms.common.api; not served here): the
// status of a result; codes <= 0 are successes.
package com.google.android.gms.common.api

class Status @JvmOverloads constructor(val statusCode: Int, val statusMessage: String? = null) {

    val isSuccess: Boolean get() = statusCode <= 0

    override fun toString(): String = "Status(statusCode=$statusCode, statusMessage=$statusMessage)"

    companion object {
        @JvmField val RESULT_SUCCESS = Status(0)
        @JvmField val RESULT_INTERNAL_ERROR = Status(8)
        @JvmField val RESULT_TIMEOUT = Status(15)
    }
}
