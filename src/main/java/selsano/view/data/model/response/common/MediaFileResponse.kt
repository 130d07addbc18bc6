/*
 * Gson model of a media file: its path and url, both optional.
 */
package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

data class MediaFileResponse(
    @SerializedName("path") val path: String?,
    @SerializedName("url") val url: String?
)
