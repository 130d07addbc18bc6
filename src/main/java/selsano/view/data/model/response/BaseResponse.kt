package selsano.view.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * An account answer: a status, and a result whose shape depends on the call.
 */
data class BaseResponse<T>(
    @SerializedName("status") val status: ResponseStatus?,
    @SerializedName("result") val result: T?
)
