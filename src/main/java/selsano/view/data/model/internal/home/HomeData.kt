/*
 * Holds the home screen sections. Each Pair couples a String with that section's list, and any
 * section may be null.
 */
package selsano.view.data.model.internal.home

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video

data class HomeData(
    var sliderData: List<HomeSliderItem>?,
    var trailersData: Pair<String, List<TrailerContainer>?>?,
    val seriesData: Pair<String, List<Content>>?,
    val programsData: Pair<String, List<Content>>?,
    var specialToMeVideos: List<Video>?,
    var continueWatchingList: List<UserRemainingResponse>?
)
