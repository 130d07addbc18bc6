/*
 * Gson model of the slider reply, nested as data, then groups, then items.
 */
package selsano.view.data.model.response.home

import com.google.gson.annotations.SerializedName

/**
 * The slider answer: groups of items, of which only the first group is shown.
 */
data class HomeSliderResponse(
    @SerializedName("data") val data: List<HomeSliderDataResponse>?
)

/**
 * One group; a missing items key gives null, not an empty list.
 */
data class HomeSliderDataResponse(
    @SerializedName("items") val items: List<HomeSliderItemResponse>?
)
