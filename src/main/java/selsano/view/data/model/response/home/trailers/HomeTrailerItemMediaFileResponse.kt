/*
 * Carries just the url of one media file attached to a trailer item.
 */
package selsano.view.data.model.response.home.trailers

import com.google.gson.annotations.SerializedName

data class HomeTrailerItemMediaFileResponse(
    @SerializedName("url")
    val url: String
)
