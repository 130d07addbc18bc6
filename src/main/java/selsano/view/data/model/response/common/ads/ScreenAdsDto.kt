/*
 * Gson reads the ad slots for one screen's listed categories, and any slot missing from the JSON
 * stays null.
 */
package selsano.view.data.model.response.common.ads

import com.google.gson.annotations.SerializedName

data class ScreenAdsDto(
    @SerializedName("category")
    val category: List<String>,
    @SerializedName("interstatial")
    val interstitial: AdDataDto?,
    @SerializedName("masthead")
    val masthead: AdDataDto?,
    @SerializedName("mre")
    val mre: AdDataDto?,
    @SerializedName("footer")
    val footer: AdDataDto?
)
