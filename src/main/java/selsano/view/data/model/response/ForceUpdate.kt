package selsano.view.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * The force-update answer: title and message are shown in the update dialog.
 */
data class ForceUpdate(
    @SerializedName("updateAvailable") val updateAvailable: Boolean,
    @SerializedName("forceUpdate") val forceUpdate: Boolean,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String
)
