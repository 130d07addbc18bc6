/*
 * Holds one saved video as Gson reads it from a JSON response. Every field is nullable, so a key
 * missing from the JSON leaves that field null.
 */
package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName

import selsano.view.data.model.response.common.AncestorResponse
import selsano.view.data.model.response.common.FileResponse
import selsano.view.data.model.response.common.MediaFileResponse

/**
 * Files, media files and ancestors stay as raw nested response lists. Def.getImagesFromFiles can
 * turn the files into image links.
 */
data class SavedVideoResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("contentType") val contentType: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("viewCount") val viewCount: Int?,
    @SerializedName("files") val files: List<FileResponse>?,
    @SerializedName("mediaFiles") val mediaFiles: List<MediaFileResponse>?,
    @SerializedName("ancestors") val ancestors: List<AncestorResponse>?
)
