// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here): an ad request,
// holding its custom targeting.
package com.google.android.gms.ads

open class AdRequest protected constructor(customTargeting: Map<String, String?>) {

    /** Key/value targeting given to the builder. */
    val customTargeting: Map<String, String?> = LinkedHashMap(customTargeting)

    class Builder {
        // Always builds empty targeting; the real builder also takes keywords and extras.
        fun build(): AdRequest = AdRequest(emptyMap())
    }
}
