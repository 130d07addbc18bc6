package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

/**
 * An image of the CDN: id is its file id, contentType must contain "image/" for Def.getImageUrl.
 */
data class FileResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("contentType") val contentType: String?
)
