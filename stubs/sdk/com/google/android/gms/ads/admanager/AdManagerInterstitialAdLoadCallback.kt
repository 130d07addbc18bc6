// Stand-in for Google Mobile Ads / Ad Manager (com.google.android.gms.ads.admanager; not served
// here): result of AdManagerInterstitialAd.load(). Both methods do nothing by default.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.LoadAdError

abstract class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
