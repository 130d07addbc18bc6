package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

/**
 * The list under "result".
 */
data class ResultResponse<T>(
    @SerializedName("result") val result: T?
)
