/*
 * Gson model of one slider item. A missing JSON key leaves its field null, so every reader has to
 * handle null. Images come as FileResponse entries and playable media as
 * HomeTrailerItemMediaFileResponse entries. The nested container carries the series title and
 * link.
 */
package selsano.view.data.model.response.home

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse
import selsano.view.data.model.response.home.trailers.HomeTrailerItemMediaFileResponse

/**
 * An unknown contentType reads as null, and such an item is dropped. Day, time and label fall
 * back to the container's when empty.
 */
data class HomeSliderItemResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("contentId") val contentId: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("files") val files: List<FileResponse>?,
    @SerializedName("day") val day: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("container") val container: HomeSliderContainerResponse?,
    @SerializedName("selfPath") val selfPath: String?,
    @SerializedName("liveContent") val liveContent: Boolean?,
    @SerializedName("contentType") val contentType: HomeSliderContentType?,
    @SerializedName("mediaFiles") val mediaFiles: List<HomeTrailerItemMediaFileResponse>?
)

/**
 * The container block nested in an item; any of its five keys may be absent, and that key then
 * reads as null.
 */
data class HomeSliderContainerResponse(
    @SerializedName("day") val day: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("serieTitle") val serieTitle: String?,
    @SerializedName("url") val url: String?
)
