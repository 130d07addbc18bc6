/*
 * Builds the home slider model from one network response item. The companion create method reads a
 * HomeSliderItemResponse and copies its plain fields. It resolves the image and video addresses
 * through Def. It takes day, time and label from the response's container when the item's own
 * value is null or empty.
 */
package selsano.view.data.model.internal.home

import selsano.view.data.model.response.home.HomeSliderContentType
import selsano.view.data.model.response.home.HomeSliderItemResponse
import selsano.view.data.remote.Def

/**
 * Most fields stay nullable because the response may omit them; only liveContent and contentType
 * are non-null.
 */
data class HomeSliderItem(
    val id: String?,
    val url: String?,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val day: String?,
    val time: String?,
    val label: String?,
    val containerTitle: String?,
    val containerUrl: String?,
    val containerPath: String?,
    val liveContent: Boolean,
    val contentType: HomeSliderContentType,
    val videoUrl: String?
) {
    companion object {
        /**
         * The id prefers id and uses contentId only when id is null. contentType is forced with
         * !!, so a response without it throws a NullPointerException here. A null liveContent
         * counts as false. videoUrl takes the first media file whose url ends in .m3u8 (an HLS
         * playlist). It is null when mediaFiles is null or nothing matches.
         */
        fun create(homeSliderItemResponse: HomeSliderItemResponse): HomeSliderItem {
            return HomeSliderItem(
                id = homeSliderItemResponse.id ?: homeSliderItemResponse.contentId,
                url = homeSliderItemResponse.url,
                title = homeSliderItemResponse.title,
                description = homeSliderItemResponse.description,
                imageUrl = Def.getImageUrl(homeSliderItemResponse.files?.getOrNull(0)?.id),
                // Day, time and label fall back to the container's values when missing
                day = if (homeSliderItemResponse.day.isNullOrEmpty())
                    homeSliderItemResponse.container?.day
                else homeSliderItemResponse.day,
                time = if (homeSliderItemResponse.time.isNullOrEmpty())
                    homeSliderItemResponse.container?.time
                else homeSliderItemResponse.time,
                label = if (homeSliderItemResponse.label.isNullOrEmpty())
                    homeSliderItemResponse.container?.label
                else homeSliderItemResponse.label,
                containerTitle = homeSliderItemResponse.container?.serieTitle,
                containerUrl = homeSliderItemResponse.container?.url,
                containerPath = homeSliderItemResponse.selfPath,
                liveContent = homeSliderItemResponse.liveContent == true,
                contentType = homeSliderItemResponse.contentType!!,
                videoUrl = homeSliderItemResponse.mediaFiles?.firstOrNull { it.url.endsWith(".m3u8") }
                    ?.let { Def.getMediaUrl(it.url) }
            )
        }
    }
}
