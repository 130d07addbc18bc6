// Stand-in for Google Mobile Ads / Ad Manager (com.google.android.gms.ads.admanager; not served
// here): an Ad Manager request with custom targeting.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(customTargeting: Map<String, String?>) :
    AdRequest(customTargeting) {

    class Builder {
        private val targeting = LinkedHashMap<String, String?>()

        /**
         * Only the single-value form is here; the real builder also takes a list.
         */
        fun addCustomTargeting(key: String, value: String?): Builder {
            targeting[key] = value
            return this
        }

        fun build(): AdManagerAdRequest = AdManagerAdRequest(targeting)
    }
}
