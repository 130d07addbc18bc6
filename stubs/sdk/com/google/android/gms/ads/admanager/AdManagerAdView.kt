// Stand-in for Google Mobile Ads / Ad Manager (com.google.android.gms.ads.admanager; not served
// here): a banner view that accepts several sizes. loadAd() records the request
// (MobileAds.requests) and answers "no fill" (LoadAdError 3) to the listener on the main looper.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView

class AdManagerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseAdView(context, attrs) {

    private var sizes: List<AdSize> = emptyList()

    val adSizes: Array<AdSize> get() = sizes.toTypedArray()
    val adSize: AdSize? get() = sizes.firstOrNull()

    /**
     * An empty list is accepted here and leaves adSize null; the real view throws on it.
     */
    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes.toList()
    }
}
