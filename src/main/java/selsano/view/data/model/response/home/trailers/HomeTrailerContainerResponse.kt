/*
 * Models one trailer container in the home trailers payload: its title, optional logo file, self
 * path and url, with its trailers nested as an optional list of items.
 */
package selsano.view.data.model.response.home.trailers

import com.google.gson.annotations.SerializedName
import selsano.view.data.model.response.common.FileResponse

data class HomeTrailerContainerResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("logo")
    val logo: FileResponse?,
    @SerializedName("items")
    val items: List<HomeTrailerItemResponse>?,
    @SerializedName("url")
    val url: String,
    @SerializedName("selfPath")
    val selfPath: String
)
