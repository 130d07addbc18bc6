/*
 * Gson model of a search reply: promoted items and regular items, each list nullable.
 */
package selsano.view.data.model.response.search

import com.google.gson.annotations.SerializedName

data class SearchResponse(
    @SerializedName("promotedItems") val promotedItems: List<SearchItemResponse>?,
    @SerializedName("items") val items: List<SearchItemResponse>?
)
