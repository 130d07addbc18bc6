// Stand-in for Google Mobile Ads (com.google.android.gms.ads; not served here): banner events.
// All methods do nothing; the app overrides the ones it needs.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
}
