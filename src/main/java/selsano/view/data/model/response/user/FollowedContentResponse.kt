/*
 * Gson model of one followed content: its id, title, url and image files, all optional, so a
 * missing key reads as null.
 */
package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse

data class FollowedContentResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("files") val files: List<FileResponse>?
)
