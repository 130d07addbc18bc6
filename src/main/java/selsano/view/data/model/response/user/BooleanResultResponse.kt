package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName

/**
 * Holds the single result flag; null when the key is absent.
 */
data class BooleanResultResponse(
    @SerializedName("result") val result: Boolean?
)
