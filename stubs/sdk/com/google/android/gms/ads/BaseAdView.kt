// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here): the common part
// of banner views. loadAd() records the request (MobileAds.requests) and then answers "no fill"
// to the listener on the main looper; the view stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class BaseAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    /** Number of loadAd() calls on this view. */
    var loadCount: Int = 0
        private set

    /**
     * Neither the ad unit id nor the size is checked, unlike the real view, which throws when
     * either is unset.
     */
    open fun loadAd(adRequest: AdRequest) {
        loadCount++
        MobileAds.record("banner", adUnitId, adRequest)
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdFailedToLoad(LoadAdError.noFill())
        }
    }

    open fun destroy() {}
    open fun pause() {}
    open fun resume() {}
}
