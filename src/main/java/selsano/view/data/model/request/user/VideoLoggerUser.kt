package selsano.view.data.model.request.user

import com.google.gson.annotations.SerializedName

/**
 * The watch position of a video: duration is in whole seconds. A null userEmail leaves the key
 * out, and the server refuses the entry.
 */
data class VideoLoggerUser(
    @SerializedName("UserName") val userEmail: String?,
    @SerializedName("ContentId") val contentId: String?,
    @SerializedName("PartNumber") val partNumber: Int,
    @SerializedName("Duration") val duration: Int
)
