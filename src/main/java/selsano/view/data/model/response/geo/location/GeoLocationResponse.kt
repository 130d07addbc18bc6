package selsano.view.data.model.response.geo.location

import com.google.gson.annotations.SerializedName

/**
 * country is the ISO code, e.g. "TR", compared with the geo-blocking country list.
 */
data class GeoLocationResponse(
    @SerializedName("country") val country: String?
)
