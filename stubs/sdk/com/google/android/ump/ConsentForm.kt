// Stand-in for Google's User Messaging Platform (com.google.android.ump; not served here): a
// consent form. The stand-in never loads one, so nothing implements it.
package com.google.android.ump

import android.app.Activity

interface ConsentForm {
    fun show(activity: Activity, dismissedListener: OnConsentFormDismissedListener)

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
