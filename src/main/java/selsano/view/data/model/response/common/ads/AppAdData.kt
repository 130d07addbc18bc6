/*
 * Gson maps each screen key of the ads JSON to a nullable list of ScreenAdsDto, and a key absent
 * from the JSON leaves that list null.
 */
package selsano.view.data.model.response.common.ads

import com.google.gson.annotations.SerializedName

data class AppAdData(
    @SerializedName("home")
    val home : List<ScreenAdsDto>?,
    @SerializedName("series")
    val series : List<ScreenAdsDto>?,
    @SerializedName("programmes")
    val programmes : List<ScreenAdsDto>?,
    @SerializedName("epg")
    val epg : List<ScreenAdsDto>?,
    @SerializedName("live epg")
    val liveEpg : List<ScreenAdsDto>?,
    @SerializedName("detail-series")
    val detailSeries : List<ScreenAdsDto>?,
    @SerializedName("detail-program")
    val detailProgram : List<ScreenAdsDto>?,
    @SerializedName("other")
    val other : List<ScreenAdsDto>?
)
