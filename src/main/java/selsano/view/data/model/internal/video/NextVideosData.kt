/*
 * Pairs a list of videos with an integer index in one immutable value.
 */
package selsano.view.data.model.internal.video

import selsano.view.data.model.internal.common.Video

data class NextVideosData(
        val nextVideos: List<Video>,
        val nextVideoIndex: Int
)
