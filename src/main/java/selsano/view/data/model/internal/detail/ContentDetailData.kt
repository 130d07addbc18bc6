/*
 * Holds the sections of a content detail page; each may be null when absent.
 */
package selsano.view.data.model.internal.detail

import selsano.view.data.model.internal.Contest
import selsano.view.data.model.internal.actor.Actor
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.photogallery.PhotoGallery

/**
 * Only episodes, specialClips and trailers are var, so those lists can be swapped after
 * construction.
 */
data class ContentDetailData(
    val contentInfo: ContentInfo?,
    val highlightedVideo: Video?,
    var episodes: List<Video>?,
    var specialClips: List<Video>?,
    var trailers: List<Video>?,
    val contest: Contest?,
    val actors: List<Actor>?,
    val news: List<News>?,
    val photoGalleries: List<PhotoGallery>?,
    val summaries: List<News>?,
    val applicationForms: List<ApplicationForm>?
)
