// Stand-in for ExoPlayer's media-session extension 2.14
// (com.google.android.exoplayer2.ext.mediasession; not served here). A small working connector:
// with a player set, it keeps the session's metadata (from the TimelineQueueNavigator's
// description of the current window, plus the duration) and playback state (playing / paused /
// buffering / stopped, position, speed) up to date on every player event, and passes the
// session's play / pause / seek / stop / skip commands to the player.
package com.google.android.exoplayer2.ext.mediasession

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player

class MediaSessionConnector(val mediaSession: MediaSessionCompat) {

    /** Handles the session's queue; see TimelineQueueNavigator. */
    interface QueueNavigator {
        /**
         * Fewer members than ExoPlayer's QueueNavigator, which also has
         * getSupportedQueueNavigatorActions and onCurrentWindowIndexChanged.
         */
        fun onTimelineChanged(player: Player) {}
        fun getActiveQueueItemId(player: Player?): Long = MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()
        fun onSkipToPrevious(player: Player) {}
        fun onSkipToNext(player: Player) {}
        fun onSkipToQueueItem(player: Player, id: Long) {}
    }

    private var currentPlayer: Player? = null
    private var queueNavigator: QueueNavigator? = null

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            if (events.contains(Player.EVENT_TIMELINE_CHANGED)) {
                queueNavigator?.onTimelineChanged(player)
            }
            invalidateMediaSessionMetadata()
            invalidateMediaSessionPlaybackState()
        }
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            currentPlayer?.let {
                if (it.playbackState == Player.STATE_IDLE) it.prepare()
                else if (it.playbackState == Player.STATE_ENDED) it.seekTo(it.currentWindowIndex, C.TIME_UNSET)
                it.play()
            }
        }

        override fun onPause() {
            currentPlayer?.pause()
        }

        override fun onSeekTo(pos: Long) {
            currentPlayer?.let { it.seekTo(it.currentWindowIndex, pos) }
        }

        override fun onStop() {
            currentPlayer?.stop()
        }

        override fun onSkipToNext() {
            currentPlayer?.let { queueNavigator?.onSkipToNext(it) }
        }

        override fun onSkipToPrevious() {
            currentPlayer?.let { queueNavigator?.onSkipToPrevious(it) }
        }

        override fun onSkipToQueueItem(id: Long) {
            currentPlayer?.let { queueNavigator?.onSkipToQueueItem(it, id) }
        }
    }

    /** Connects [player] (null disconnects; the session then shows no state). */
    fun setPlayer(player: Player?) {
        currentPlayer?.removeListener(playerListener)
        currentPlayer = player
        if (player != null) {
            player.addListener(playerListener)
            mediaSession.setCallback(sessionCallback)
            queueNavigator?.onTimelineChanged(player)
        } else {
            mediaSession.setCallback(null)
        }
        invalidateMediaSessionMetadata()
        invalidateMediaSessionPlaybackState()
    }

    fun setQueueNavigator(queueNavigator: QueueNavigator?) {
        this.queueNavigator = queueNavigator
        currentPlayer?.let { queueNavigator?.onTimelineChanged(it) }
        invalidateMediaSessionMetadata()
    }

    fun invalidateMediaSessionMetadata() {
        val player = currentPlayer
        val navigator = queueNavigator
        if (player == null) {
            mediaSession.setMetadata(null)
            return
        }
        val builder = MediaMetadataCompat.Builder()
        if (navigator is TimelineQueueNavigator) {
            val description = navigator.getMediaDescription(player, player.currentWindowIndex)
            description.mediaId?.let { builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it) }
            description.title?.let {
                builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, it)
                builder.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it)
            }
            description.subtitle?.let { builder.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it) }
            description.description?.let { builder.putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, it) }
        }
        val duration = player.duration
        if (duration != C.TIME_UNSET) builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
        mediaSession.setMetadata(builder.build())
    }

    fun invalidateMediaSessionPlaybackState() {
        val player = currentPlayer
        val builder = PlaybackStateCompat.Builder()
        if (player == null) {
            builder.setState(PlaybackStateCompat.STATE_NONE, 0, 0f).setActions(0)
            mediaSession.setPlaybackState(builder.build())
            return
        }
        // There is no error state here; ExoPlayer's connector reports STATE_ERROR when the player
        // has an error.
        val state = when (player.playbackState) {
            Player.STATE_BUFFERING ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_READY ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
        val speed = if (player.isPlaying) player.playbackParameters.speed else 0f
        builder.setState(state, player.currentPosition, speed)
            .setBufferedPosition(player.bufferedPosition)
            .setActiveQueueItemId(queueNavigator?.getActiveQueueItemId(player) ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_STOP
            )
        mediaSession.setPlaybackState(builder.build())
    }
}
