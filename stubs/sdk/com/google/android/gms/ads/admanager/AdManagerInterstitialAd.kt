// Stand-in for Google Mobile Ads / Ad Manager (com.google.android.gms.ads.admanager; not served
// here): interstitials. load() records the request (MobileAds.requests, kind "interstitial") and
// answers "no fill" through onAdFailedToLoad on the main looper, so show() is never reached by
// the app.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class AdManagerInterstitialAd private constructor(val adUnitId: String) {

    /**
     * Does nothing; the real show() displays the ad full screen.
     */
    fun show(activity: Activity) {}

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adManagerAdRequest: AdManagerAdRequest,
            loadCallback: AdManagerInterstitialAdLoadCallback
        ) {
            MobileAds.record("interstitial", adUnitId, adManagerAdRequest)
            Handler(Looper.getMainLooper()).post {
                loadCallback.onAdFailedToLoad(
                    LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.")
                )
            }
        }
    }
}
