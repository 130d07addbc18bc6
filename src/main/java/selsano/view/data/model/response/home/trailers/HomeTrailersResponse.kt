/*
 * Outer wrapper whose data key holds the trailers payload body.
 */
package selsano.view.data.model.response.home.trailers

import com.google.gson.annotations.SerializedName

data class HomeTrailersResponse(
    @SerializedName("data")
    val data: HomeTrailersDataResponse
)
