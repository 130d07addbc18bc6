/*
 * Models a single trailer inside a container: its id, url and title, plus two optional lists,
 * general files and media files that each hold a url.
 */
package selsano.view.data.model.response.home.trailers

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse

data class HomeTrailerItemResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("files")
    val files: List<FileResponse>?,
    @SerializedName("mediaFiles")
    val mediaFiles: List<HomeTrailerItemMediaFileResponse>?
)
