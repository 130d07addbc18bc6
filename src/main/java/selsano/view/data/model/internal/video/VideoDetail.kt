/*
 * Holds one video's details plus lists of episodes, special clips and trailers; every field is
 * nullable, so readers must handle absent values.
 */
package selsano.view.data.model.internal.video

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

data class VideoDetail(
        val videoId: String?,
        val videoUrl: String?,
        val videoTitle: String?,
        val videoText: String?,
        val videoViewCount: Int?,
        val containerContent: Content?,
        val episodes: List<Video>?,
        val specialClips: List<Video>?,
        val trailers: List<Video>?)
