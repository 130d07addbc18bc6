// Stand-in for ExoPlayer's IMA extension 2.14 (com.google.android.exoplayer2.ext.ima; not served
// here). An AdsLoader that serves no ads: when AdsMediaSource starts it, it records the ad tag
// (adTagUris; those of every loader in requestedAdTagUris) and reports an AdPlaybackState without
// ad groups, so the content plays at once.
package com.google.android.exoplayer2.ext.ima

import android.content.Context
import android.net.Uri
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.IOException

class ImaAdsLoader private constructor(
    val context: Context,
    /** The listener given to the builder (never called by the stand-in itself). */
    val adEventListener: AdEvent.AdEventListener?
) : AdsLoader {

    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private var adEventListener: AdEvent.AdEventListener? = null

        fun setAdEventListener(adEventListener: AdEvent.AdEventListener): Builder {
            this.adEventListener = adEventListener
            return this
        }

        fun build(): ImaAdsLoader = ImaAdsLoader(context, adEventListener)
    }

    companion object {
        private val allAdTags = java.util.concurrent.CopyOnWriteArrayList<Uri>()

        /** Ad tag URIs every loader was started with, oldest first (kept across loaders). */
        @JvmStatic
        val requestedAdTagUris: List<Uri> get() = allAdTags.toList()
    }

    private var currentPlayer: Player? = null
    private val adTags = ArrayList<Uri>()

    /** The player last given to setPlayer() (null after setPlayer(null)). */
    val player: Player? get() = currentPlayer

    /** Ad tag URIs this loader was started with, oldest first. */
    val adTagUris: List<Uri> get() = adTags.toList()

    var isReleased: Boolean = false
        private set

    override fun setPlayer(player: Player?) {
        currentPlayer = player
    }

    override fun release() {
        currentPlayer = null
        isReleased = true
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {}

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        // Unlike ExoPlayer's IMA loader, this neither checks that setPlayer was called first nor
        // requests ads; it reports an empty AdPlaybackState at once, so content plays with no ad
        // groups.
        adTags.add(adTagDataSpec.uri)
        allAdTags.add(adTagDataSpec.uri)
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
    }

    /**
     * Does nothing here, whereas the real loader stops ad playback and detaches the event
     * listener.
     */
    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {}

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {}

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException
    ) {}
}
