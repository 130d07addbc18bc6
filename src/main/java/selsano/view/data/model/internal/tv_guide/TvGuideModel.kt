/*
 * Pairs a live stream's id and URL with a hashtag and a day-by-day schedule.
 */
package selsano.view.data.model.internal.tv_guide

data class TvGuideModel(
    val liveId: String?,
    val liveUrl: String,
    var hashTag: String,
    var epgByDays: List<EpgByDay>
)
