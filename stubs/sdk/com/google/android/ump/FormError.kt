// Stand-in for Google's User Messaging Platform (com.google.android.ump; not served here): an
// error of a consent update or form load.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String) {

    constructor(message: String) : this(INTERNAL_ERROR, message)

    override fun toString(): String = "FormError($errorCode, $message)"

    companion object {
        const val INTERNAL_ERROR = 1
        const val INTERNET_ERROR = 2
        const val INVALID_OPERATION = 3
        const val TIME_OUT = 4
    }
}
