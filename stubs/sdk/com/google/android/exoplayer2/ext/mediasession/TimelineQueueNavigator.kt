// Stand-in for ExoPlayer's media-session extension 2.14
// (com.google.android.exoplayer2.ext.mediasession; not served here): a queue navigator that
// publishes the player's windows as the session queue (up to maxQueueSize items), using the
// subclass's description of each window, and skips between windows.
package com.google.android.exoplayer2.ext.mediasession

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player

abstract class TimelineQueueNavigator @JvmOverloads constructor(
    private val mediaSession: MediaSessionCompat,
    private val maxQueueSize: Int = 10
) : MediaSessionConnector.QueueNavigator {

    abstract fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat

    override fun onTimelineChanged(player: Player) {
        val windowCount = player.currentTimeline.windowCount
        val queue = (0 until minOf(windowCount, maxQueueSize)).map {
            MediaSessionCompat.QueueItem(getMediaDescription(player, it), it.toLong())
        }
        mediaSession.setQueue(queue)
    }

    override fun getActiveQueueItemId(player: Player?): Long =
        player?.currentWindowIndex?.toLong() ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()

    override fun onSkipToPrevious(player: Player) {
        // This always goes to the previous window, while ExoPlayer's navigator restarts the
        // current window instead once more than three seconds have played.
        val index = player.previousWindowIndex
        if (index != C.INDEX_UNSET) player.seekTo(index, C.TIME_UNSET) else player.seekTo(0)
    }

    override fun onSkipToNext(player: Player) {
        val index = player.nextWindowIndex
        if (index != C.INDEX_UNSET) player.seekTo(index, C.TIME_UNSET)
    }

    override fun onSkipToQueueItem(player: Player, id: Long) {
        val index = id.toInt()
        if (index >= 0 && index < player.currentTimeline.windowCount) player.seekTo(index, C.TIME_UNSET)
    }
}
