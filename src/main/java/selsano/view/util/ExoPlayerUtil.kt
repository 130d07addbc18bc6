/*
 * Sets up ExoPlayer playback of HLS video: a player height derived from the screen, a player with
 * media audio attributes, an HLS source that may be wrapped with IMA ads, and a media session that
 * exposes the player to system media controls. The three builders do not call each other, so the
 * caller sets the returned source on the player and passes an already built player to
 * setMediaSessionToPlayer. Ads are added only when BuildConfig.SHOW_ADS is on and a videoId is
 * given, with the ad tag taken from AdUtils.getVideoAdUrl.
 */
package selsano.view.util

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import selsano.view.BuildConfig

object ExoPlayerUtil {

    /**
     * Multiplies the full display width, not a view's width, by 0.5625 and truncates the result: a
     * width of 1080 px gives 607.
     */
    fun getStandardVideoPlayerHeight(context: Context): Int {
        with(context.resources) {
            val width = displayMetrics.widthPixels
            return (width * 0.5625F).toInt()
        }
    }

    fun createExoPlayer(context: Context, defaultTrackSelector: DefaultTrackSelector): SimpleExoPlayer {
        val exoPlayer = SimpleExoPlayer.Builder(context)
            .setTrackSelector(defaultTrackSelector).build()

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_UNKNOWN)
            .build()
        // Passing true lets the player request and react to audio focus by itself.
        exoPlayer.setAudioAttributes(audioAttributes, true)

        return exoPlayer
    }

    /**
     * The stream is always built as HLS, whatever the URL looks like. videoUrl must not be null,
     * because Uri.parse rejects null.
     */
    fun createVideoMediaSource(
        context: Context,
        videoUrl: String?,
        imaAdsLoader: ImaAdsLoader,
        playerView: PlayerView,
        videoId: String?
    ): MediaSource {
        val userAgent = Util.getUserAgent(context, context.applicationInfo.packageName)

        // Cross-protocol redirects are allowed, so a redirect between http and https is followed;
        // the timeouts are set explicitly to the library defaults.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(null)
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)

        // Sends http(s) URIs to the HTTP factory above and handles local schemes such as file,
        // asset and content itself.
        val mediaDataSourceFactory = DefaultDataSourceFactory(context, httpDataSourceFactory)

        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(videoUrl))
            .build()
        val mediaSourceFactory = HlsMediaSource.Factory(mediaDataSourceFactory)
        val hlsMediaSource = mediaSourceFactory.createMediaSource(mediaItem)

        // With SHOW_ADS and a videoId the stream is wrapped with the VMAP ads for videoId. Ad
        // media is built by its own type (HLS or a progressive file), not only as HLS.
        return if (BuildConfig.SHOW_ADS && videoId != null)
            // The !! cannot fail here, because videoId is non-null in this branch and
            // getVideoAdUrl returns null only for a null id.
            AdsMediaSource(
                hlsMediaSource,
                DataSpec.Builder()
                    .setUri(AdUtils.getVideoAdUrl(videoId)!!)
                    .build(),
                /* adsId= */ 0,
                DefaultMediaSourceFactory(mediaDataSourceFactory),
                imaAdsLoader,
                playerView
            )
        else hlsMediaSource
    }

    /**
     * Activates the session at once and connects it to player. The queue navigator gives the same
     * title and description for every window index, and the returned session is the caller's only
     * handle to it.
     */
    fun setMediaSessionToPlayer(
        player: SimpleExoPlayer,
        context: Context,
        mediaTitle: String? = null,
        mediaDescription: String? = null
    ): MediaSessionCompat {
        val mediaSession = MediaSessionCompat(context, "VideoPlayerMediaSessionTag").apply {
            isActive = true
        }
        val mediaSessionConnector = MediaSessionConnector(mediaSession)
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
            override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
                return MediaDescriptionCompat.Builder()
                    .setDescription(mediaDescription)
                    .setTitle(mediaTitle)
                    .build()
            }
        })

        mediaSessionConnector.setPlayer(player)
        return mediaSession
    }
}
