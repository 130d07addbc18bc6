// Stand-in for Google's User Messaging Platform (com.google.android.ump; not served here).
// There is never a consent form: consent is NOT_REQUIRED, no form is available, and
// loadConsentForm() fails (on the main looper) with "No available form".
package com.google.android.ump

import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {

    private val consentInformation = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    /**
     * Always fails with INTERNAL_ERROR; the real call loads a form when one is available.
     */
    @JvmStatic
    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener
    ) {
        Handler(Looper.getMainLooper()).post {
            failureListener.onConsentFormLoadFailure(FormError(FormError.INTERNAL_ERROR, "No available form"))
        }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}
