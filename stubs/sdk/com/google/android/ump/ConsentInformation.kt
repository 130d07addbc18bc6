// Stand-in for Google's User Messaging Platform (com.google.android.ump; not served here): the
// consent state. requestConsentInfoUpdate() always succeeds (on the main looper); consent is
// NOT_REQUIRED and no form is available. Tests may change both fields and read requestCount.
package com.google.android.ump

import android.app.Activity
import android.os.Handler
import android.os.Looper

class ConsentInformation internal constructor() {

    /** One of [ConsentStatus]; NOT_REQUIRED here. */
    var consentStatus: Int = ConsentStatus.NOT_REQUIRED

    var isConsentFormAvailable: Boolean = false

    /** Number of requestConsentInfoUpdate() calls. */
    var requestCount: Int = 0
        private set

    /**
     * Ignores the parameters and never calls onFailure; the real call asks the server and can
     * fail.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        requestCount++
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }

    fun reset() {
        consentStatus = ConsentStatus.NOT_REQUIRED
        isConsentFormAvailable = false
        requestCount = 0
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
