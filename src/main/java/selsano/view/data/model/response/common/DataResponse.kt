package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

/**
 * The REST wrapper: the payload sits under the JSON key "data".
 */
data class DataResponse<T>(
    @SerializedName("data") val data: T?
)
