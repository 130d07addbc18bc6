package selsano.view.data.model.response.search

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse
import selsano.view.data.model.response.common.MediaFileResponse

/**
 * An unknown contentType reads as null, and such an item is dropped.
 */
data class SearchItemResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("contentType") val contentType: SearchContentType?,
    @SerializedName("title") val title: String?,
    @SerializedName("contentUrl") val contentUrl: String?,
    @SerializedName("containerUrl") val containerUrl: String?,
    @SerializedName("selfPath") val selfPath: String?,
    @SerializedName("serieTitle") val serieTitle: String?,
    @SerializedName("day") val day: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("viewCount") val viewCount: Int?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("files") val files: List<FileResponse>?,
    @SerializedName("mediaFiles") val mediaFiles: List<MediaFileResponse?>?
)
