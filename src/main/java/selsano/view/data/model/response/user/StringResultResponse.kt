/*
 * Wraps a single nullable string that Gson reads from the JSON key result.
 */
package selsano.view.data.model.response.user

import com.google.gson.annotations.SerializedName

data class StringResultResponse (
    @SerializedName("result") val result: String?
)
