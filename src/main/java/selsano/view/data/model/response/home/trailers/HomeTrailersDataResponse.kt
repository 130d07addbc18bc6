/*
 * Holds the trailers payload body: a list of id strings and the list of trailer containers.
 */
package selsano.view.data.model.response.home.trailers

import com.google.gson.annotations.SerializedName

data class HomeTrailersDataResponse(
    @SerializedName("ids")
    val ids: List<String>,
    @SerializedName("items")
    val items: List<HomeTrailerContainerResponse>
)
