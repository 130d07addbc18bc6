// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api; not served here): an ad event
// and its listener. The ImaAdsLoader stand-in serves no ads, so it never sends one; a test may
// implement AdEvent and hand it to ImaAdsLoader.adEventListener.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    val type: AdEventType

    fun interface AdEventListener {
        fun onAdEvent(adEvent: AdEvent)
    }

    /**
     * A subset only: the IMA SDK's enum also has LOG and AD_BREAK_READY.
     */
    enum class AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        STARTED,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETED,
        ALL_ADS_COMPLETED,
        AD_PROGRESS,
        PAUSED,
        RESUMED,
        SKIPPED,
        CLICKED
    }
}
