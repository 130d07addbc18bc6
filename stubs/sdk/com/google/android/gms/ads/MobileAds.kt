// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here). No ad is ever
// served: every request answers "no fill". MobileAds also keeps the list of ad requests (banners
// and interstitials) so tests can see which ad units were asked for.
package com.google.android.gms.ads

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object MobileAds {

    /** One ad request: [kind] is "banner" or "interstitial". */
    data class Request(
        val kind: String,
        val adUnitId: String?,
        val customTargeting: Map<String, String?>
    )

    private val requestList = CopyOnWriteArrayList<Request>()

    /** Number of initialize() calls. */
    @JvmStatic
    var initializeCount: Int = 0
        private set

    /** Every ad request so far, oldest first. */
    @JvmStatic
    val requests: List<Request> get() = requestList.toList()

    /** The ad unit ids asked for, oldest first. */
    @JvmStatic
    val requestedAdUnits: List<String?> get() = requestList.map { it.adUnitId }

    /**
     * Only counts calls; the real initialize() starts the SDK and its adapters.
     */
    @JvmStatic
    fun initialize(context: Context) {
        initializeCount++
    }

    /** Test hook: forgets the requests and the initialize count. */
    @JvmStatic
    fun reset() {
        requestList.clear()
        initializeCount = 0
    }

    internal fun record(kind: String, adUnitId: String?, request: AdRequest) {
        requestList.add(Request(kind, adUnitId, request.customTargeting))
    }
}
