package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

/**
 * The list under "result". The special-to-me call is read from "data" instead; the server sends
 * the list under both.
 */
data class ResultResponse<T>(
    @SerializedName("result") val result: T?,
    @SerializedName("data") val data: T? = null
)
