/*
 * Gson model of one ancestor entry: its content type as a raw string, title, url and self path.
 */
package selsano.view.data.model.response.common

import com.google.gson.annotations.SerializedName

data class AncestorResponse(
    @SerializedName("contentType") val contentType: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("selfPath") val selfPath: String?
)
